/*
 * Calls postData on dataPoster, which must be assigned before run is called.
 */
package com.dalrotor.removal.for_.android.manager;

/*package*/ class DataPosterRunnable implements Runnable {

    DataPoster dataPoster;

    @Override
    public void run() {
        dataPoster.postData();
    }

}
