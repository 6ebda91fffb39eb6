/*
 * Lazily created single instance that forwards each video operation unchanged to the shared
 * MCDBProvider. MCDBProvider's Init must therefore have run first, because every forwarded call
 * uses its stored Context. Return values, including FAILED from DeleteVideo and an unfilled
 * Attachment from QueryVideo, come straight from that provider.
 */
package emp.promotorapp.framework.model;

import emp.promotorapp.framework.common.DONERESULT;
import emp.promotorapp.framework.entity.Attachment;
import emp.promotorapp.framework.model.provider.MCDBProvider;

import java.util.ArrayList;

public class ModelDBProvider {
	private static ModelDBProvider _this=null;

	public static ModelDBProvider getInstatince()
	{
		if(_this==null)
		{
			_this = new ModelDBProvider();
		}
		return _this;
	}
	
	public DONERESULT.ERRORCODE AddVideo(Attachment att){
		 return MCDBProvider.getInstatince().AddVideo(att);
	}
	
	public DONERESULT.ERRORCODE AddVideos(ArrayList<Attachment> listatts){
		return MCDBProvider.getInstatince().AddVideos(listatts);
	}
	
	public DONERESULT.ERRORCODE DeleteVideo(String Guid) {
		return MCDBProvider.getInstatince().DeleteVideo(Guid);
	}

	public Attachment QueryVideo(String Guid) {
		return MCDBProvider.getInstatince().QueryVideo(Guid);
	}
}
