/*
 * Start, error and finish callbacks for loading game data, with errors as AppError.
 */
package com.lanrevio.kezako.rebus.callback;

import com.lanrevio.kezako.rebus.model.error.AppError;

public interface LoadingGameDataListener {

    public void onStartLoadingGameData();
    public void onErrorLoadingGameData(AppError error);
    public void onFinishLoadingGameData();
}
