/*
 * Start, error and finish callbacks for loading rebus data, with errors as AppError.
 */
package com.lanrevio.kezako.rebus.callback;

import com.lanrevio.kezako.rebus.model.error.AppError;

public interface LoadingRebusDataListener {

    public void onStartLoadingRebusData();
    public void onErrorLoadingRebusData(AppError error);
    public void onFinishLoadingRebusData();
}
