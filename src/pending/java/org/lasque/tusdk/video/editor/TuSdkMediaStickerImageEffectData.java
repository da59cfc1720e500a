package org.lasque.tusdk.video.editor;

import android.graphics.Bitmap;

import org.lasque.tusdk.core.seles.tusdk.textSticker.TuSdkImage2DSticker;
import org.lasque.tusdk.core.struct.TuSdkSize;

/**
 * 图片贴纸特效
 */
public class TuSdkMediaStickerImageEffectData extends TuSdkMediaTileEffectDataBase
{
	/**
	 * 使用贴纸初始化
	 * 
	 * @param sticker 贴纸对象
	 */
	public TuSdkMediaStickerImageEffectData(TuSdkImage2DSticker sticker)
	{
		super(sticker);
		// The type tag is set after super() returns, so it overrides any type the base constructor
		// assigns. It is what tells this image sticker apart from a text effect with the same
		// base.
		this.setMediaEffectType(TuSdkMediaEffectDataType.TuSdkMediEffectDataTypeStickerImage);
	}
	
	/**
	 * 图片贴纸
	 * 
	 * @param bitmap 图片或者emoji 
	 * @param centerXpercent  中心的x 在滤镜view上的比例
	 * @param centerYpercent  中心的y 在滤镜view上的比例
	 * @param rotate  贴纸旋转的角度
	 * @param stickImageSize  贴纸的图片或者emoji的size
	 * @param filterSize   滤镜view的size
	 */
	public TuSdkMediaStickerImageEffectData(Bitmap bitmap, 
			float centerXpercent, 
			float centerYpercent, 
			float rotate,
			TuSdkSize stickImageSize,
			TuSdkSize filterSize)
	{
		// Builds the sticker from a bitmap placed by center ratios of the filter view, a rotation
		// angle and both sizes. The same type tag follows the base setup.
		super(bitmap, centerXpercent,centerYpercent,rotate,stickImageSize,filterSize);
		this.setMediaEffectType(TuSdkMediaEffectDataType.TuSdkMediEffectDataTypeStickerImage);
	}
}
