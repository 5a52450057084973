// Stand-in for the camera/GL media SDK (com.mm.mediasdk.filter.config.FilterConfig): a filter the
// recorder's filter controller can hold.
package com.mm.mediasdk.filter.config;

public interface FilterConfig {
}
