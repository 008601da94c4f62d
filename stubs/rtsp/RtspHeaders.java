// Stand-in for the RTSP library's header map and its builder.
package rtsp;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import java.util.List;

public final class RtspHeaders {
  private static final String[] NAMES = {
    "Accept", "Authorization", "Content-Base", "CSeq", "Location", "Public", "Range", "RTP-Info",
    "Session", "Transport", "User-Agent", "WWW-Authenticate"
  };

  public final ImmutableListMultimap<String, String> namesAndValues;

  public RtspHeaders(Builder builder) {
    namesAndValues = builder.headers.build();
  }

  /** The last value of the header, or null. */
  public String get(String name) {
    ImmutableList<String> values = namesAndValues.get(convertToStandardHeaderName(name));
    return values.isEmpty() ? null : values.get(values.size() - 1);
  }

  /** The standard spelling of a header name; unknown names are returned unchanged. */
  public static String convertToStandardHeaderName(String name) {
    for (String standard : NAMES) {
      if (standard.equalsIgnoreCase(name)) {
        return standard;
      }
    }
    return name;
  }

  public static final class Builder {
    /** Header values by standard name, in the order they were added. */
    private final ImmutableListMultimap.Builder<String, String> headers = ImmutableListMultimap.builder();

    public Builder() {}

    public Builder(String userAgent, int cSeq, String session) {
      add("User-Agent", userAgent);
      add("CSeq", String.valueOf(cSeq));
      if (session != null) {
        add("Session", session);
      }
    }

    public Builder add(String name, String value) {
      headers.put(convertToStandardHeaderName(name.trim()), value.trim());
      return this;
    }

    /** Adds each "Name: value" line; lines without ':' are skipped. */
    public Builder addAll(List<String> lines) {
      for (String line : lines) {
        String[] parts = line.split(":\\s?", 2);
        if (parts.length == 2) {
          add(parts[0], parts[1]);
        }
      }
      return this;
    }
  }
}
