/*
 * Callback for the tk channel that, on each config refresh, has the state's owning sync run
 * scheduleRefresh.
 */
package com.anythink.core.common.config.sync;

final class TkRefreshListener implements ConfigLoader.RefreshCallback {
    final BackgroundSync.ConfigState state;

    TkRefreshListener(BackgroundSync.ConfigState state) {
        this.state = state;
    }

    @Override
    public final void onRefresh() {
        state.getOwner().scheduleRefresh();
    }
}
