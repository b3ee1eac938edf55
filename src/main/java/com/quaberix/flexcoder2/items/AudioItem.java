/*
 * Records microphone audio to a per-item 3GP file on external storage, plays it back, and exposes
 * the recording as base64 text through the property interface. Recording runs through
 * startRecording and then stopRecording, which marks the file ready. Writing the data property
 * decodes base64 into the same file and also marks it ready. Setting the url clears that flag, so
 * play either uses the local file or hands the url to AudioLoadTask. Player lifecycle changes are
 * reported through fireEvent, and releasePlayer is shared by play, stop and completion.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import com.quaberix.flexcoder2.data.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class AudioItem extends FlexItemView implements MediaPlayer.OnCompletionListener
{
	private MediaPlayer player=null;
	private MediaRecorder recorder=null;
	/**
	 * Static, so every AudioItem shares one path; only playSaved reads it.
	 */
	static String playbackPath=null;
	/**
	 * Built from the item id, e.g. id 7 gives <external storage>/acme/audiorecord-7.3gp, so items
	 * with the same id write to the same file.
	 */
	private String recordingPath=null;
	/**
	 * Milliseconds as returned by getCurrentPosition; resume seeks back to it.
	 */
	private int pausePosition=0;
	int number;
	static int counter=0;
	public String url;
	String label;
	/**
	 * Chooses the source in play: true plays recordingPath, false loads from url.
	 */
	private boolean fileReady=false;
	
	public AudioItem(Context context,ItemInfo info,int id)
	{
		super(context,info,id);
		typeName=audioType;
		String s=Environment.getExternalStorageDirectory().getAbsolutePath();
		recordingPath=s+"/acme/audiorecord-"+id+".3gp";
	}
	
	/**
	 * Reads the whole file into a buffer sized by its length and base64-encodes it. If opening or
	 * reading fails, the exception is printed and the buffer is encoded as it stands. Any other
	 * failure yields an empty string.
	 */
	private String encodeRecording()
	{
		String result="";
		try
		{
			File file=new File(recordingPath);
			byte[] bytes=new byte[(int)file.length()];
			try(FileInputStream in=new FileInputStream(file))
			{
				in.read(bytes);
			}
			catch(java.io.FileNotFoundException e){e.printStackTrace();}
			catch(java.io.IOException e){e.printStackTrace();}
			bytes=Base64.encode(bytes);
			result=new String(bytes);
		}
		catch(Exception ignore){}
		return result;
	}
	
	/**
	 * Every exception is swallowed, so calling this with no player (player null) has no effect.
	 */
	void releasePlayer()
	{
		try
		{
			player.stop();
			player.release();
			player=null;
		}
		catch(Exception ignore){}
	}
	
	@Override
	public String getPropertyValue(String name)
	{
		// Base-class properties win; only names the superclass does not answer reach the checks
		// below.
		String s=super.getPropertyValue(name);
		if(s!=null)return s;
		else if(name.compareTo(AudioItem.urlKey)==0)return url;
		else if(name.compareTo(currentPositionKey)==0)return (player!=null?(player.getCurrentPosition()/1000)+"":null);
		else if(name.compareTo(durationKey)==0)return (player!=null?(player.getDuration()/1000)+"":null);
		else if(name.compareTo(AudioItem.dataKey)==0)return encodeRecording();
		else return null;
	}
	
	@Override
	public void setSize(int w,int h){}

	/**
	 * Only "Url" is handled here; every other PROPERTY child is passed singly to the superclass.
	 * Unlike applyProperty, this path leaves fileReady unchanged.
	 */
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
				if(name.compareTo("Url")==0)
				{
					url=value;
				}
				else super.applyPropertyNode( p);
			}
		}
	}
	
	@Override
	public boolean applyProperty(String name,String value)
	{
		if(super.applyProperty(name, value))return true;
		if(name.compareTo(urlKey)==0)
		{
			url=value;
			// A new url makes any local file stale, so the next play fetches from the url.
			fileReady=false;
			return true;
		}
		else if(name.compareTo(dataKey)==0)
		{
			try
			{
				File file=new File(recordingPath);
				// Parent directories are created first so the FileOutputStream can open the path.
				file.getParentFile().mkdirs();
				FileOutputStream out=new FileOutputStream(file);
				byte[] bytes=value.getBytes();
				bytes=Base64.decode(bytes);
				out.write(bytes,0,bytes.length);
				out.close();
			}catch(Exception ig){}
			// Set outside the try, so the flag is true even if decoding or writing threw.
			fileReady=true;
			return true;
		}
		else return false;
	}
	
	public void startRecording()
	{
		
		// MediaRecorder needs the output format set before the encoder, and the output file set
		// before prepare; this order keeps that.
		recorder=new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		new File(recordingPath).getParentFile().mkdirs();
		recorder.setOutputFile(recordingPath);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try
		{
			recorder.prepare();
			recorder.start();
		}
		catch(Exception e)
		{
			// A recorder that did not start is released, so stopRecording finds none.
			recorder.release();
			recorder=null;
			// A failed prepare or start is reported as an error event instead of being thrown.
			fireEvent(EventBinding.onErrorEvent);
		}
	}
	
	public void stopRecording()
	{
		// Requires a started recording; recorder is null otherwise.
		recorder.stop();
		recorder.release();
		recorder=null;
		// Marks the new recording as the source for play.
		fileReady=true;
	}
	
	public void play()
	{
		if(fileReady)
		{
			// Any earlier player is stopped and released before a new one is built.
			releasePlayer();
			player=new MediaPlayer();
			player.setOnCompletionListener(this);
			try
			{
				player.setDataSource(recordingPath);
				player.prepare();
				player.start();
			}
			catch(IOException e){}
		}
		else new AudioLoadTask(this).execute(url);
		// Fired in both branches, including when loading is asynchronous or preparation threw.
		fireEvent(EventBinding.onStartEvent);
	}
	
	public void playSaved()
	{
		// A player is created only if none exists, else reset; it plays the shared static playbackPath.
		if(player==null)
		{
			player=new MediaPlayer();
			player.setOnCompletionListener(this);
		}
		else player.reset();
		try 
		{
			player.setDataSource(playbackPath);
			player.prepare();
			player.start();
		}
		catch(IOException e){}
	}
	
	public void stop()
	{
		releasePlayer();
		fireEvent(EventBinding.onStopEvent);
	}
	
	/**
	 * With no player, the swallowed exception leaves pausePosition unchanged, but the pause event
	 * still fires.
	 */
	public void pause()
	{
		try
		{
			pausePosition=player.getCurrentPosition();
			player.pause();
		}
		catch(Exception exception){}
		fireEvent(EventBinding.onPauseEvent);
	}
	
	public void resume()
	{
		try
		{
			player.seekTo(pausePosition);
			player.start();
		}
		catch(Exception exception){}
		fireEvent(EventBinding.onResumeEvent);
	}

	/**
	 * After natural completion the player is released, so the position and duration properties
	 * return null and resume does nothing.
	 */
	@Override
	public void onCompletion(MediaPlayer player)
	{
		releasePlayer();
		fireEvent(EventBinding.onFinishEvent);
	}
}
