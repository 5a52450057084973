package com.tellavo.zao.common

import com.talvetra.framework.cement.SimpleCementAdapter

/**
 * The app's list adapter: a cement adapter of models (rows) with optional header and event hooks.
 */
open class ItemAdapter : SimpleCementAdapter()
