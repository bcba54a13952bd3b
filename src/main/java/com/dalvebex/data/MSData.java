/*
 * Wraps one EStokenData value as result, which is null until setResult is called.
 */
package com.dalvebex.data;

public class MSData {

    public EStokenData getResult() {
        return result;
    }

    public void setResult(EStokenData result) {
        this.result = result;
    }

    EStokenData result;
}
