package org.lasque.tusdk.video.editor;

import android.graphics.Bitmap;

import org.lasque.tusdk.core.seles.tusdk.textSticker.TuSdkImage2DSticker;
import org.lasque.tusdk.core.struct.TuSdkSize;

public class TuSdkMediaTextEffectData extends TuSdkMediaTileEffectDataBase
{
	/**
	 * 使用贴纸初始化
	 * 
	 * @param sticker 贴纸对象
	 */
	public TuSdkMediaTextEffectData(TuSdkImage2DSticker sticker)
	{
		super(sticker);
		// The type is set after super(), so this text effect is marked as text even though it
		// shares the sticker base and arguments with image stickers.
		this.setMediaEffectType(TuSdkMediaEffectDataType.TuSdkMediaEffectDataTypeText);
	}
	
	/**
	 * 文字贴纸
	 * 
	 * @param bitmap 文字bitmap
	 * @param centerXpercent  中心的x 在滤镜view上的比例
	 * @param centerYpercent  中心的y 在滤镜view上的比例
	 * @param rotate  贴纸旋转的角度
	 * @param stickImageSize  贴纸的图片或者emoji的size
	 * @param filterSize   滤镜view的size
	 */
	public TuSdkMediaTextEffectData(Bitmap bitmap, 
			float centerXpercent, 
			float centerYpercent, 
			float rotate,
			TuSdkSize stickImageSize,
			TuSdkSize filterSize)
	{
		// Takes the same arguments as the image sticker and differs only in the type tag set
		// below.
		super(bitmap, centerXpercent,centerYpercent,rotate,stickImageSize,filterSize);
		this.setMediaEffectType(TuSdkMediaEffectDataType.TuSdkMediaEffectDataTypeText);
	}
}
