// The shopping app's prefetch service, bound by BoundServiceConnection and called by MshopUtil.
package PrefetchAgreement;

interface PrefetchAgreementInterface {
    String getDetailsForInstruments(String request);
}
