package com.talvetra.framework.cement.a

// The scrambled names of the cement event hooks and holder creator, pointed at the readable ones.
typealias a<VH> = com.talvetra.framework.cement.a_2.a_3<VH>
typealias c<VH> = com.talvetra.framework.cement.eventhook.OnClickEventHook<VH>
typealias c_2<VH> = com.talvetra.framework.cement.eventhook.OnClickEventHook<VH>
typealias d_2<VH> = com.talvetra.framework.cement.eventhook.OnLongClickEventHook<VH>
