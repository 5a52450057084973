package com.talvetra.framework.cement.a

// The scrambled names of the cement event hooks, pointed at the readable ones.
typealias c<VH> = com.talvetra.framework.cement.eventhook.OnClickEventHook<VH>
typealias c_2<VH> = com.talvetra.framework.cement.eventhook.OnClickEventHook<VH>
typealias d_2<VH> = com.talvetra.framework.cement.eventhook.OnLongClickEventHook<VH>
