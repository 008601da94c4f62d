// Stand-in for the Play services API feature (name and version).
package features;

public class ApiFeature {
   public final String name;
   public final long version;

   public ApiFeature(String name, long version) {
      this.name = name;
      this.version = version;
   }
}
