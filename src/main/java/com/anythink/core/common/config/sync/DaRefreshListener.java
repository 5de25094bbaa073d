/*
 * Callback for the da channel that, on each config refresh, has the state's owning sync run
 * forceRefresh.
 */
package com.anythink.core.common.config.sync;

final class DaRefreshListener implements ConfigLoader.RefreshCallback {
    final BackgroundSync.ConfigState state;

    DaRefreshListener(BackgroundSync.ConfigState state) {
        this.state = state;
    }

    @Override
    public final void onRefresh() {
        state.getOwner().forceRefresh();
    }
}
