package com.zalrenex.policies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.appmattus.certificatetransparency.SctVerificationResult;
import com.appmattus.certificatetransparency.VerificationResult;
import com.appmattus.certificatetransparency.internal.verifier.model.SignedCertificateTimestamp;

import org.junit.Test;

import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AAPCTPolicyTest {
    private final AAPCTPolicy policy = new AAPCTPolicy();

    private static X509Certificate certificate(String notBefore, String notAfter) {
        X509Certificate certificate = mock(X509Certificate.class);
        when(certificate.getNotBefore()).thenReturn(Date.from(Instant.parse(notBefore + "T00:00:00Z")));
        when(certificate.getNotAfter()).thenReturn(Date.from(Instant.parse(notAfter + "T00:00:00Z")));
        return certificate;
    }

    private static SctVerificationResult valid() {
        return new SctVerificationResult.Valid(mock(SignedCertificateTimestamp.class), "operator");
    }

    @Test
    public void trustsOnlyWithEnoughValidScts() {
        X509Certificate oneYear = certificate("2020-01-15", "2021-01-15");
        Map<String, SctVerificationResult> scts = new HashMap<>();
        scts.put("log1", valid());
        scts.put("log2", SctVerificationResult.Invalid.FailedVerification.INSTANCE);

        VerificationResult result = policy.policyVerificationResult(oneYear, scts);
        assertEquals(2, ((VerificationResult.Failure.TooFewSctsTrusted) result).getMinSctCount());

        scts.put("log3", valid());
        assertTrue(policy.policyVerificationResult(oneYear, scts) instanceof VerificationResult.Success.Trusted);
    }

    @Test
    public void minimumRisesWithWholeMonthsOfValidity() {
        String[][] cases = {
                {"2021-04-14", "2"}, // 14 months and 30 days
                {"2021-04-15", "3"}, // 15 months
                {"2022-04-15", "3"}, // 27 months
                {"2022-05-15", "4"}, // 28 months
                {"2023-04-15", "4"}, // 39 months
                {"2023-04-20", "5"}, // 39 months and 5 days
                {"2023-05-15", "5"}, // 40 months
        };
        for (String[] c : cases) {
            assertEquals(c[0], Integer.parseInt(c[1]), minimum(certificate("2020-01-15", c[0])));
        }
        // The day of the month is not clamped: Jan 31 to Apr 30 is 14 months and 30 days.
        assertEquals(2, minimum(certificate("2020-01-31", "2021-04-30")));
    }

    private int minimum(X509Certificate certificate) {
        VerificationResult result = policy.policyVerificationResult(certificate, new HashMap<>());
        return ((VerificationResult.Failure.TooFewSctsTrusted) result).getMinSctCount();
    }
}
