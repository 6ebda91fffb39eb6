/*
 * Endpoint address, SOAP method name and named parameters for one call.
 */
package emp.promotorapp.framework.http;

import java.util.Map;

public class RemoteProcessCall {
	public String REMOTE;
	public String Method;
	public Map<String, Object> Params;
}
