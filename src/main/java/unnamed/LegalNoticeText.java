/*
 * Reads the whole raw resource into one UTF-8 string.
 */
package unnamed;

import android.content.Context;

import com.RendaRa.weather_mapper_free.R;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The legal notices of the libraries that the app ships, from res/raw/legal_notices.txt.
 */
public class LegalNoticeText {
    public static String getLicenseText(Context context) {
        InputStream in = context.getResources().openRawResource(R.raw.legal_notices);
        // The \A delimiter matches only at the start of the input, so next() returns the whole
        // text as one token; an empty file has no token and gives an empty string.
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }
}
