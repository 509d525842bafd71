/*
 * Security parameter holder extending TaggedPair, exposing six Blob getters over its own private
 * fields.
 */
package unnamed;

/**
 * セキュリティパラメータ
 */
public class SecurityParams extends TaggedPair {

    private Blob firstParams;
    private Blob secondParams;
    private Blob thirdParams;
    private Blob fourthParams;
    private Blob fifthParams;
    private Blob sixthParams;

    /**
     * The tagged flag and both Blobs are forwarded unchanged to the TaggedPair constructor.
     */
    public SecurityParams(boolean tagged, Blob first, Blob second) {
        super(tagged, first, second);
    }

    /**
     * パラメータ1
     *
     * @return firstParams
     */
    public Blob getFirstParams() {
        return this.firstParams;
    }

    /**
     * パラメータ2
     *
     * @return secondParams
     */
    public Blob getSecondParams() {
        return this.secondParams;
    }

    /**
     * パラメータ3
     *
     * @return thirdParams
     */
    public Blob getThirdParams() {
        return this.thirdParams;
    }

    /**
     * パラメータ4
     *
     * @return fourthParams
     */
    public Blob getFourthParams() {
        return this.fourthParams;
    }

    /**
     * @return fifthParams
     */
    public Blob getFifthParams() {
        return this.fifthParams;
    }

    /**
     * @return sixthParams
     */
    public Blob getSixthParams() {
        return this.sixthParams;
    }

}
