/*
 * Empty interface: declares no methods, so implementing it requires nothing.
 */
package unnamed;

public interface Asn1Encodable {

}
