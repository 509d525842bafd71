package unnamed;

/**
 * ASN.1 GeneralizedTime (YYYYMMDDhhmmssZ), kept as the text it was read from.
 */
public class GeneralizedTime extends UtcTime {

    GeneralizedTime(byte[] bytes) {
        // 24 is the ASN.1 universal tag number of GeneralizedTime.
        super(bytes, 24);
    }
}
