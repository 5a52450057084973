// Stand-in for the vendor liveness SDK (no registry serves it): the service's listener on the resource
// dispatcher; it holds the service it reports for.
package sdk.face.certification;

import com.talvetra.mncertification.MNFCService;

public class ServiceEventListener {
    public final MNFCService service;

    public ServiceEventListener(MNFCService service) {
        this.service = service;
    }
}
