package com.anythink.nativead.unitgroup.api;

import com.anythink.core.api.ATBaseAdAdapter;

/**
 * Base of a network's native adapter; its loaded ads reach the load listener as CustomNativeAd.
 */
public abstract class CustomNativeAdapter extends ATBaseAdAdapter {
}
