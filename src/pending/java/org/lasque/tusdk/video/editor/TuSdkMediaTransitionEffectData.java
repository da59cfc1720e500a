/*
 * Wraps a transition type as a media effect. The constructor sets the type, marks it valid and
 * builds a transition filter wrap from the code, which getFilterWrap rebuilds on demand if null.
 * Clone copies only the code, time range and type.
 */
package org.lasque.tusdk.video.editor;

import org.lasque.tusdk.core.seles.tusdk.FilterWrap;
import org.lasque.tusdk.core.seles.tusdk.TuSDKMediaTransitionWrap;

/**
 * 转场数据特效
 *
 */
public class TuSdkMediaTransitionEffectData extends TuSdkMediaEffectData {
	public TuSdkMediaTransitionEffectData(TuSDKMediaTransitionWrap.TuSDKMediaTransitionType effectCode)
	{
		this.effectCode = effectCode;
		this.setMediaEffectType(TuSdkMediaEffectDataType.TuSdkMediaEffectDataTypeTransition);
		this.setVaild(true);
		
		mFilterWrap = new TuSDKMediaTransitionWrap(effectCode);
	}
	
	@Override
	public TuSdkMediaEffectData clone()
	{
		TuSdkMediaTransitionEffectData data = new TuSdkMediaTransitionEffectData(this.effectCode);
		data.setAtTimeRange(this.getAtTimeRange());
		data.setVaild(true);
		data.setMediaEffectType(this.getMediaEffectType());
		// The copy starts unapplied, so it has to be applied again on its own.
		data.setIsApplied(false);
		return data;
	}
	
	public final TuSDKMediaTransitionWrap.TuSDKMediaTransitionType getEffectCode() {
		return effectCode;
	}
	
	/** 滤镜包 */
    @Override
	public FilterWrap getFilterWrap() 
	{
    	if(mFilterWrap == null)
    	{
    		mFilterWrap = new TuSDKMediaTransitionWrap(effectCode);
    	}
		return mFilterWrap;
	}
	/**
	 * Set only in the constructor; clone and the filter rebuild both reuse it.
	 */
	private TuSDKMediaTransitionWrap.TuSDKMediaTransitionType effectCode;
}
