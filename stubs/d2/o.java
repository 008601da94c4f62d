// Stand-in for the RTSP library's header map.
package d2;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;

public final class o {
  private static final String[] NAMES = {
    "Accept", "Authorization", "Content-Base", "CSeq", "Location", "Public", "Range", "RTP-Info",
    "Session", "Transport", "User-Agent", "WWW-Authenticate"
  };

  public final ImmutableListMultimap<String, String> a;

  public o(e8.c_2 builder) {
    a = builder.headers.build();
  }

  /** The last value of the header, or null. */
  public String b(String name) {
    ImmutableList<String> values = a.get(a(name));
    return values.isEmpty() ? null : values.get(values.size() - 1);
  }

  /** The standard spelling of a header name; unknown names are returned unchanged. */
  public static String a(String name) {
    for (String standard : NAMES) {
      if (standard.equalsIgnoreCase(name)) {
        return standard;
      }
    }
    return name;
  }
}
