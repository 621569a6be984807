// Stands in for a contactless payment card held to the phone: the android.nfc.Tag that Android's
// NFC service hands to reader mode (Robolectric's ShadowNfcAdapter.createMockTag has no id and no
// technologies), built through Tag's hidden createMockTag.
package devicestub;

import android.nfc.Tag;
import android.os.Bundle;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public final class PaymentCard {
    /** android.nfc.tech.TagTechnology's (hidden) numbers for NfcA and IsoDep. */
    private static final int NFC_A = 1;
    private static final int ISO_DEP = 3;

    private PaymentCard() {
    }

    public static Tag tag(byte[] id) {
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, id),
                ClassParameter.from(int[].class, new int[] {NFC_A, ISO_DEP}),
                ClassParameter.from(Bundle[].class, new Bundle[] {new Bundle(), new Bundle()}),
                ClassParameter.from(long.class, 0L));
    }
}
