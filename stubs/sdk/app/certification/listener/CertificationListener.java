// Stand-in for the vendor liveness SDK (no registry serves it): the business's listener on certification events.
package sdk.app.certification.listener;

public interface CertificationListener {
}
