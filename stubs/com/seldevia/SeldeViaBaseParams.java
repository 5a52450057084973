// Stand-in for the native SeldeVia face SDK (com.seldevia.SeldeViaBaseParams).
package com.seldevia;

public class SeldeViaBaseParams {
    public int rotate_degree_;
    public int restore_degree_;
    public boolean fliped_show_;
}
