/*
 * Shows an image taken from the camera or gallery through DynamicActivity, centered and fitted
 * inside a child RelativeLayout. loadFromFile decodes a downsampled bitmap and passes it to
 * saveSnapshot. saveSnapshot stores it as a resource group, points the ImageSource at that id, and
 * records a file path for the data property. refresh then reads the bitmap back from the source,
 * computes the fit percentage and posts SnapshotUpdater to the UI thread. Properties and XML carry
 * the resource, size limits, source flags and chooser labels. The listener field receives the
 * success or error outcome.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.callbacks.ChoiceHandler;
import com.quaberix.flexcoder2.data.ResourceGroup;
import com.quaberix.flexcoder2.resources.ConfigLoader;
import com.quaberix.flexcoder2.resources.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class PhotoItem extends FlexItemView
{
	private String imagePath=null;
	public Bitmap snapshot;
	/**
	 * Scale applied to the bitmap by refresh and SnapshotUpdater; getDesignWidth treats 0 as
	 * natural size.
	 */
	public int sizePercent=100;
	/**
	 * Both limits are parsed by DynamicActivity.parseDimension in scaleBitmap and loadFromFile.
	 */
	public String maxWidth="240%w";
	public String maxHeight="320%w";
	public Boolean useCamera=true;
	public String cameraString="";
	public Boolean useGallery=false;
	public String galleryString="";
	public ImageSource source;
	/**
	 * Lets ChoiceResultHandler pass this item to the capture and pick calls.
	 */
	PhotoItem self;
	RelativeLayout container;
	public ItemAction listener;
	
	public PhotoItem(Context context,ItemInfo info,int id) {
		super(context, info,id);
		this.typeName=snapshotType;
		self=this;
		source=new ImageSource(-1);
		// Starts as wide as the screen, with height wrapping the content.
		setSize(DynamicActivity.instance.getScreenWidth(),LayoutParams.WRAP_CONTENT);
		setGravity(Gravity.CENTER);
		container=new RelativeLayout(context);
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(container,lp);
		// Any click on the item goes to onTouched, which opens the source chooser again.
		this.setOnClickListener(new PhotoClickListener(this));
	}
	
	/**
	 * -1 means no resource and is ignored without a refresh.
	 */
	private void setResourceId(int id)
	{
		if(id!=-1)
		{
			source.setCacheId(id);
			refresh();
		}
	}
	
	private void refresh()
	{
		snapshot=source.getBitmap();
		if(snapshot!=null)
		{
			int bw=snapshot.getWidth();
			int bh=snapshot.getHeight();
			System.out.println("Snapshot image size : "+bw+" - "+bh);
			// The smaller percentage wins so both sides fit, e.g. box 480x300 and bitmap 960x400
			// give pw 50 and ph 75, so sizePercent is 50.
			int pw=(computeWidth()*100/bw);
			int ph=(computeHeight()*100/bh);
			sizePercent=pw<ph?pw:ph;//keep aspect ratio but also fit into box
			updateLayout();
			// View changes are made in SnapshotUpdater on the UI thread, not here.
			DynamicActivity.instance.runOnUiThread(new SnapshotUpdater(this));
		}
		else
		{
			// Without a bitmap the container background is cleared.
			container.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	/**
	 * Only shrinks. If the limits parse to 240 and 320, a 960x1280 bitmap gives pw 400 and ph 400,
	 * so it is scaled to 240x320; a smaller bitmap keeps its size.
	 */
	public Bitmap scaleBitmap(Bitmap bmp)
	{
		int bw=bmp.getWidth();
		int bh=bmp.getHeight();
		int pw=(bw*100/DynamicActivity.instance.parseDimension(maxWidth));
		int ph=(bh*100/DynamicActivity.instance.parseDimension(maxHeight));
		//shrink the image to fit the layout (keeping aspect ratio)
		pw=pw>ph?pw:ph;
		if(pw>100){bw=bw*100/pw;bh=bh*100/pw;}
		return Bitmap.createScaledBitmap(bmp,bw,bh,false);
	}
	
	@Override
	public String getPropertyValue(String name)
	{
		String s=super.getPropertyValue(name);
		if(s!=null)return s;
		else if(name.compareTo(resourceKey)==0)
		{
			return source.serialize();
		}
		else if(name.compareTo(dataKey)==0)
		{
			// With no image path the result is empty; otherwise a key made of the prefix plus the
			// path is registered in ConfigLoader, mapped to that path, and returned.
			if(imagePath==null||imagePath.compareTo("")==0)return "";
			else
			{
				ConfigLoader.instance.putParam("[*!"+imagePath,imagePath);
				return "[*!"+imagePath;
			}
		}
		else if(name.compareTo(maxWidthKey)==0)return maxWidth;
		else if(name.compareTo(maxHeightKey)==0)return maxHeight;
		else if(name.compareTo(useCameraKey)==0)return ""+useCamera;
		else if(name.compareTo(useGalleryKey)==0)return ""+useGallery;
		else if(name.compareTo(cameraStringKey)==0)return cameraString;
		else if(name.compareTo(galleryStringKey)==0)return galleryString;
		else return null;
	}
	
	@Override
	public Element writePropertiesXml(org.w3c.dom.Document document,Element parent)
	{
		// Appends this item's PROPERTY elements after the superclass ones; ResourceId stores the
		// cache id, and toXml adds the source's own data to that element.
		Element elm=super.writePropertiesXml(document, parent);
		Element prop=document.createElement("PROPERTY");
		prop.setAttribute("Name", "ResourceId");
		prop.setAttribute("Value", source.cacheId+"");
		source.toXml(prop);
		elm.appendChild(prop);
		prop=document.createElement("PROPERTY");
		prop.setAttribute("Name", "MaxWidth");
		prop.setAttribute("Value", maxWidth);
		elm.appendChild(prop);
		prop=document.createElement("PROPERTY");
		prop.setAttribute("Name", "MaxHeight");
		prop.setAttribute("Value", maxHeight);
		elm.appendChild(prop);
		prop=document.createElement("PROPERTY");
		prop.setAttribute("Name", "UseCamera");
		prop.setAttribute("Value", useCamera+"");
		elm.appendChild(prop);
		prop=document.createElement("PROPERTY");
		prop.setAttribute("Name", "UseGallery");
		prop.setAttribute("Value", useGallery+"");
		elm.appendChild(prop);
		prop=document.createElement("PROPERTY");
		prop.setAttribute("Name", "CameraString");
		prop.setAttribute("Value", cameraString);
		elm.appendChild(prop);
		prop=document.createElement("PROPERTY");
		prop.setAttribute("Name", "GalleryString");
		prop.setAttribute("Value", galleryString);
		elm.appendChild(prop);
		return elm;
	}
	
	@Override
	public void initialize()
	{
		super.initialize();
		// Shows any bitmap the source already holds once base initialization is done.
		refresh();
	}
	
	public void saveSnapshot(Bitmap snapshot,String path)
	{
		try
		{
			// The bitmap becomes a new resource group marked isDeleted, and its id is applied
			// through setResourceId, which also refreshes the display.
			ResourceGroup group=DynamicActivity.instance.listStore.createResourceGroup(-1,snapshot);
			group.isDeleted=true;
			setResourceId(group.getResourceId());
			if(path==null)
			{
				// Without a path, the bitmap is inserted into the media store under a
				// device-name-and-time title, and the returned uri is resolved to a file path.
				String url=MediaStore.Images.Media.insertImage(DynamicActivity.instance.getContentResolver(),snapshot,StringUtils.getDeviceName()+" "+StringUtils.getDateTime(),"Appforge tmp");
				imagePath=StringUtils.resolvePath(Uri.parse(url));
			}
			else
			{
				imagePath=StringUtils.resolvePath(Uri.parse(path));
			}
		}
		catch(Exception ig){ig.printStackTrace();}
		// Success is fired even when the steps above threw.
		if(listener!=null)
			listener.fireEvent(EventBinding.onSuccessEvent);
	}
	
	public void startCamera(com.quaberix.flexcoder2.action.LoadImageAction listener)
	{
		this.listener=listener;
		try
		{
			// An exception from starting capture is reported to the listener as an error event.
			DynamicActivity.instance.captureImage(this);
		}catch(Exception ig){fireError();}
	}
	
	public void showSourceChooser(com.quaberix.flexcoder2.action.LoadBitmapAction listener)
	{
		this.listener=listener;
		// Camera is listed first, matching ChoiceResultHandler's index 0; with neither source
		// enabled nothing happens.
		if(useCamera&&useGallery)
		{
			String[] choices={cameraString,galleryString};
			ChoiceHandler lsn=new ChoiceResultHandler(this);
			DynamicActivity.instance.showListDialog(choices,"",lsn);
		}
		else
		{
			if(useCamera)DynamicActivity.instance.captureImage( this);
			else if(useGallery)DynamicActivity.instance.pickImage( this);
		}
	}

	public void loadFromFile(File file)
	{
		try
		{
			FileInputStream stream=new FileInputStream(file);
			BitmapFactory.Options options=new BitmapFactory.Options();
			// First pass reads only the bounds. The target size is then derived as in scaleBitmap,
			// e.g. 3000x4000 against 240x320 gives pw 1250, so the target is 240x320. The second
			// pass decodes with the sample size from StringUtils plus one.
			options.inJustDecodeBounds=true;
			Bitmap bitmap=android.graphics.BitmapFactory.decodeStream(stream,null,options);
			stream.close();
			int bw=options.outWidth;
			int bh=options.outHeight;
			int pw=(bw*100/DynamicActivity.instance.parseDimension(maxWidth));
			int ph=(bh*100/DynamicActivity.instance.parseDimension(maxHeight));
			//shrink the image to fit the layout (keeping aspect ratio)
			pw=pw>ph?pw:ph;
			if(pw>100){bw=bw*100/pw;bh=bh*100/pw;}
			options.inSampleSize=StringUtils.calculateSampleSize( options, bw, bh)+1;
			options.inJustDecodeBounds=false;
			stream=new FileInputStream(file);
			bitmap=android.graphics.BitmapFactory.decodeStream(stream,null,options);
			stream.close();
			// No path is given, so saveSnapshot inserts the bitmap into the media store.
			saveSnapshot(bitmap,null);
		}
		catch(IOException ig){fireError();}
	}

	@Override
	public void applyPropertyNode(Node propertyNode)
	{
		NodeList list=propertyNode.getChildNodes();
		for(int i=0;i<list.getLength();++i)
		{
			Node p=list.item(i);
			if(p.getNodeName().compareTo("PROPERTY")==0)
			{
				String name=p.getAttributes().getNamedItem("Name").getNodeValue();
				String value=p.getAttributes().getNamedItem("Value").getNodeValue();
				if(name.compareTo("ResourceId")==0)
				{
					// The id is applied before fromXml, and refresh runs again after it so the
					// display matches the loaded source.
					setResourceId(Integer.parseInt(value));
					source.fromXml(p);
					refresh();
					updateLayout();
				}
				else if(name.compareTo("MaxWidth")==0)
				{
					maxWidth=value;
				}
				else if(name.compareTo("MaxHeight")==0)
				{
					maxHeight=value;
				}
				else if(name.compareTo("UseCamera")==0)
				{
					useCamera=Boolean.parseBoolean(value);
				}
				else if(name.compareTo("UseGallery")==0)
				{
					useGallery=Boolean.parseBoolean(value);
				}
				else if(name.compareTo("CameraString")==0)
				{
					cameraString=value;
				}
				else if(name.compareTo("GalleryString")==0)
				{
					galleryString=value;
				}
				else super.applyPropertyNode( p);
			}
		}
	}
	
	@Override
	public boolean applyProperty(String name,String value)
	{
		if(super.applyProperty(name, value))return true;
		else if(name.compareTo(resourceKey)==0)
		{
			// The source is parsed from text and the display refreshed at once.
			source.parseSource(value);
			refresh();
			updateLayout();
			return true;
		}
		else if(name.compareTo(dataKey)==0)
		{
			// An empty, null or "null" value drops the bitmap; any data value falls through to the
			// final return true.
			if(value==null||value.compareTo("")==0||value.compareTo("null")==0)
			{
				snapshot=null;
			}
		}
		else if(name.compareTo(maxWidthKey)==0)
		{
			maxWidth=value;
			return true;
		}
		else if(name.compareTo(maxHeightKey)==0)
		{
			maxHeight=value;
			return true;
		}
		else if(name.compareTo(useCameraKey)==0)
		{
			useCamera=Boolean.parseBoolean(value);
			return true;
		}
		else if(name.compareTo(useGalleryKey)==0)
		{
			useGallery=Boolean.parseBoolean(value);
			return true;
		}
		else if(name.compareTo(cameraStringKey)==0)
		{
			cameraString=value;
			return true;
		}
		else if(name.compareTo(galleryStringKey)==0)
		{
			galleryString=value;
			return true;
		}
		else return false;
		// Reached only from the data branch.
		return true;
	}
	
	@Override
	public String getPropertyWithResource(String resourceKey)
	{
		// For the resource key the source's cached name is returned; other keys go to the
		// superclass.
		return (resourceKey.compareTo(PhotoItem.resourceKey)==0&&source!=null)
		?source.getCachedName():super.getPropertyWithResource(resourceKey);
	}
	
	/**
	 * Uses the bitmap scaled by sizePercent, e.g. 960 wide at 50 gives 480; 0 means natural size,
	 * and 20 is used when there is no bitmap.
	 */
	@Override
	public int getDesignWidth(){return snapshot!=null?sizePercent==0?snapshot.getWidth():(snapshot.getWidth()*sizePercent/100):20;}
	@Override
	public int getDesignHeight(){return snapshot!=null?sizePercent==0?snapshot.getHeight():(snapshot.getHeight()*sizePercent/100):20;}
	public void fireError(){if(listener!=null)listener.fireEvent(EventBinding.onErrorEvent);}
	/**
	 * Passing null also clears any listener set by an earlier action, so a chooser opened by touch
	 * fires no events.
	 */
	@Override
	public void onTouched(){super.onTouched();showSourceChooser(null);}
}
