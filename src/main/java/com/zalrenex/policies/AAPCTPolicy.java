/*
 * Certificate transparency policy that sets how many valid signed certificate timestamps (SCTs) a
 * certificate needs from its validity period in months. policyVerificationResult compares the
 * number of SCT results of type Valid against that minimum. It returns TooFewSctsTrusted carrying
 * the minimum when the count falls short, otherwise Trusted.
 */
package com.zalrenex.policies;

import com.zalrenex.utils.calendar.DurationInMonths;
import com.appmattus.certificatetransparency.CTPolicy;
import com.appmattus.certificatetransparency.SctVerificationResult;
import com.appmattus.certificatetransparency.VerificationResult;

import java.security.cert.X509Certificate;
import java.util.Map;

public class AAPCTPolicy implements CTPolicy {

    /**
     * Tiers by lifetime: over 39 months needs 5, over 27 needs 4, over 15 or equal to 15 needs 3,
     * anything shorter needs 2; for example, a 24-month certificate fails the first two checks and
     * passes the third, so it needs 3.
     */
    private int calculateNumberOfMinimumValidSignedCertificateTimestamps(X509Certificate certificate) {
        DurationInMonths duration = new DurationInMonths(certificate.getNotBefore(), certificate.getNotAfter());
        if (duration.greaterThan(39)) {
            return 5;
        } else if (duration.greaterThan(27)) {
            return 4;
        } else if (duration.greaterThan(15) || duration.equals(15)) {
            return 3;
        } else {
            return 2;
        }

    }

    @Override
    public VerificationResult policyVerificationResult(X509Certificate x509Certificate, Map<String, ? extends SctVerificationResult> sctResults) {
        final int minimumSctCount = calculateNumberOfMinimumValidSignedCertificateTimestamps(x509Certificate);
        final int validSctCount = countValidSignedCertificateTimestamps(sctResults);

        // An empty result map counts 0 valid SCTs, and since the minimum is at least 2, it always
        // fails.
        if (validSctCount < minimumSctCount) {
            return new VerificationResult.Failure.TooFewSctsTrusted(sctResults, minimumSctCount);
        }

        return new VerificationResult.Success.Trusted(sctResults);
    }

    /**
     * Counts only results of type Valid; any other result type adds nothing, and the map keys are
     * not used.
     */
    private int countValidSignedCertificateTimestamps(Map<String, ? extends SctVerificationResult> sctResults) {
        int validSctCount = 0;

        for (Map.Entry<String, ? extends SctVerificationResult> entry : sctResults.entrySet()) {
            if (entry.getValue() instanceof SctVerificationResult.Valid) {
                validSctCount++;
            }
        }
        return validSctCount;
    }
}
