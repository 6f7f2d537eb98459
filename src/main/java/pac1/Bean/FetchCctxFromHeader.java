/*
 * Builds a query-parameter map whose pk comes from the JSON in the cctx header.
 */
package pac1.Bean;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

public class FetchCctxFromHeader
{
  /**
   * Returns null without a cctx header; else a copy of queryParam whose pk is the pk of the
   * header's JSON object.
   */
  public static MultivaluedMap<String, String> createNewMultiValuedMapWithPK(MultivaluedMap<String, String> queryParam, String cctx)
  {
    if (cctx == null)
      return null;
    // The header must be a JSON object; other JSON makes getAsJsonObject throw.
    JsonObject context = JsonParser.parseString(cctx).getAsJsonObject();
    // Works on a copy, so the request's own parameter map stays unchanged.
    MultivaluedMap<String, String> withPK = new MultivaluedHashMap<String, String>(queryParam);
    // putSingle replaces every existing pk value, so pk=a&pk=b with {"pk":"c"} gives pk=c. Without
    // a pk in the header, the copy matches queryParam but is still returned non-null.
    if (context.has("pk"))
      withPK.putSingle("pk", context.get("pk").getAsString());
    return withPK;
  }
}
