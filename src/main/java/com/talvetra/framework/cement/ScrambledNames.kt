package com.talvetra.framework.cement

// The scrambled names of the cement model, holder and adapter, pointed at the readable classes.
typealias c<VH> = CementModel<VH>
typealias c_2<VH> = CementModel<VH>
typealias d = CementViewHolder
typealias d_2 = CementViewHolder
typealias g = SimpleCementAdapter
