package com.calrolia.android;

import static org.junit.Assert.*;

import com.calrolia.android.databases.DatabaseHelper;
import com.calrolia.android.encryption.AesDataProvider;
import com.calrolia.android.encryption.KeyStoreWrapper;
import com.calrolia.android.global.Global_function;
import com.calrolia.android.java.MyApplication;
import com.calrolia.android.pojo.Documents_pojo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

    private Documents_pojo doc(String blurred, String teaser, String tag) throws Exception {
        JSONObject o = new JSONObject().put("id", "d1").put("title", "T").put("pages", "5")
                .put("magazine_premium_blurred_page_range", blurred).put("magazine_page_teaser_page_range", teaser);
        return new Documents_pojo(MyApplication.getInstance(), o, Collections.singletonList(tag), Collections.<String>emptyList());
    }

    @Test
    public void pageRanges() throws Exception {
        Documents_pojo d = doc("2-3", "", "x");
        boolean[] expected = {false, true, true, false};
        for (int p = 1; p <= 4; p++)
            assertEquals("page " + p, expected[p - 1], Global_function.isSplitBlurredPage(d, p));
        d.setPage_no(3);
        assertFalse(Global_function.isTeaserVisible(d));

        Documents_pojo multi = doc("1,4-5", "5", "x");
        assertTrue(Global_function.isSplitBlurredPage(multi, 1));
        assertFalse(Global_function.isSplitBlurredPage(multi, 2));
        assertTrue(Global_function.isSplitBlurredPage(multi, 5));
        assertFalse(Global_function.isSplitBlurredPage(multi, 6));
        multi.setPage_no(5);
        assertTrue(Global_function.isTeaserVisible(multi));
        multi.setPage_no(4);
        assertFalse(Global_function.isTeaserVisible(multi));

        Documents_pojo none = doc("", "", "x");
        none.setPage_no(1);
        assertFalse(Global_function.isSplitBlurredPage(none, 1));
        assertFalse(Global_function.isTeaserVisible(none));
    }

    @Test
    public void accessTagsNeedStoredTagAndLocalPurchase() throws Exception {
        DatabaseHelper db = MyApplication.getInstance().getDatabase();
        Documents_pojo premium = doc("", "", "premium");
        Documents_pojo other = doc("", "", "other");
        assertFalse(Global_function.hasAccessTags(db, premium));

        Global_function.addAccessTagsIap(new JSONObject("{\"access_tags\":[{\"name\":\"premium\",\"gp_product_id\":\"com.t.premium\"}]}"));
        assertTrue(Global_function.hasAccessTags(db, premium));
        assertFalse(Global_function.hasAccessTags(db, other));
        assertFalse("no purchase yet", Global_function.hasAccessTagsIap(premium));

        Global_function.addIaAppPurchase("com.t.unrelated", "purchase", "true");
        assertFalse(Global_function.hasAccessTagsIap(premium));
        Global_function.addIaAppPurchase("com.t.premium", "purchase", "true");
        assertTrue(Global_function.hasAccessTagsIap(premium));
        assertFalse(Global_function.hasAccessTagsIap(other));
    }

    @Test
    public void encryptedFileReadsBackWithStableKey() throws Exception {
        MyApplication app = MyApplication.getInstance();
        byte[] plain = new byte[5000];
        for (int i = 0; i < plain.length; i++)
            plain[i] = (byte) (i * 7);
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, Global_function.encryptKey());
        File file = new File(app.getFilesDir(), "enc.pdf");
        Files.write(file.toPath(), cipher.doFinal(plain));
        assertFalse(Arrays.equals(plain, Arrays.copyOf(Files.readAllBytes(file.toPath()), plain.length)));

        assertArrayEquals(Global_function.encryptKey().getEncoded(), new KeyStoreWrapper(app).getAesKeyData().getEncoded());
        AesDataProvider provider = new AesDataProvider(file.getAbsolutePath(), new KeyStoreWrapper(app).getAesKeyData());
        assertEquals(plain.length, provider.getSize());
        assertArrayEquals(Arrays.copyOfRange(plain, 100, 300), provider.read(200, 100));
        assertArrayEquals(Arrays.copyOfRange(plain, 4900, 5000), provider.read(500, 4900));

        File damaged = new File(app.getFilesDir(), "bad.pdf");
        Files.write(damaged.toPath(), new byte[]{1, 2, 3});
        try {
            new AesDataProvider(damaged.getAbsolutePath(), Global_function.encryptKey()).read(10, 0);
            fail("damaged file must not load");
        } catch (RuntimeException expected) {
        }
    }
}
