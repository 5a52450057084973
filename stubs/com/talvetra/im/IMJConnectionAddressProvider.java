// Stand-in for the IMJ client SDK's address provider interface (com.talvetra.im).
package com.talvetra.im;

import java.util.List;

public interface IMJConnectionAddressProvider {
    Address getAddress();
    void saveDirectAddress(Address address);
    void connectFailed(Address address);
    void connectSuccess(Address address);
    void saveDirectAddressList(List<Address> addresses);
}
