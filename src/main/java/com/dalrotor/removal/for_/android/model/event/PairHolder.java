/*
 * Holds two public ints, first and second, assigned from the constructor arguments in order.
 */
package com.dalrotor.removal.for_.android.model.event;

public class PairHolder {
    public int first;
    public int second;

    public PairHolder(int first, final int second) {
        this.first=first;
        this.second=second;
    }
}
