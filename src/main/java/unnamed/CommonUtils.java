/*
 * The endpoints' name for JsonUtil: the same helpers, so CommonUtils.fromJson and
 * CommonUtils.stackTrace are JsonUtil's.
 */
package unnamed;

public class CommonUtils extends JsonUtil {
}
