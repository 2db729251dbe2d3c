/*
 * Abstract base for fragments that reload their data when given a refresh type code.
 */
package com.dalrotor.removal.for_.android.card;

import android.support.v4.app.Fragment;

public abstract class RefreshableFragment extends Fragment {
    public abstract void refreshData(int refreshType);
}
