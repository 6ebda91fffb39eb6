package emp.promotorapp.framework.common;

/**
 * Delivers a single result object once a scan finishes.
 */
public interface ScanCallback {
	/**
	 * Returns a status message when the callback occurs
	 * 
	 * @param thisResult
	 */
	public void execute(Object thisResult);
}
