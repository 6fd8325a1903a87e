/*
 * Runs the MQTT link. onStartCommand connects on a new thread, first disconnecting on RESTART, and
 * subscribes with QoS 1 to the user's topic and to each group's topic. onCreate installs a send
 * Handler, on a thread of its own, that publishes each Bundle given to BaseApplication's send
 * Handler. Incoming messages are handed to the main looper: JSON payloads are stored through the
 * message manager, and other payloads are decoded as chat messages and saved by saveChatMsg. A
 * stored message reaches HavaNewMsgRevecer through a static setter and an explicit broadcast.
 * connect, disconnect and publish are synchronized on the service, so a publish waits for a
 * connect in progress.
 */
package com.calvoza.schoolfootball.im;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.calvoza.schoolfootball.BaseApplication;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.common.Configure;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CGroup;
import com.calvoza.schoolfootball.model.CMessage;
import com.calvoza.schoolfootball.model.CMessageMgr;
import com.calvoza.schoolfootball.util.ByteUtil;
import com.calvoza.schoolfootball.util.Share;
import com.calvoza.schoolfootball.util.mFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 推送服务：连接MQTT，订阅自己和所在群组的主题，保存收到的消息并通知HavaNewMsgRevecer；
 * 通过BaseApplication的发送Handler发布聊天消息。
 */
public class PushService extends Service implements MqttCallback {

	private static final String TAG = "PushService";
	private static final String ACTION_START = "PushService.START", ACTION_RESTART = "PushService.RESTART";

	private MqttClient mClient;
	private HandlerThread mSendThread;
	// 收到的消息在主线程处理
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static void actionStart(Context ctx) {
		ctx.startService(new Intent(ctx, PushService.class).setAction(ACTION_START));
	}

	public static void actionReStart(Context ctx) {
		ctx.startService(new Intent(ctx, PushService.class).setAction(ACTION_RESTART));
	}

	public static void actionStop(Context ctx) {
		ctx.stopService(new Intent(ctx, PushService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mSendThread = new HandlerThread("PushSend");
		mSendThread.start();
		((BaseApplication) getApplication()).setSendMsgHandler(new Handler(mSendThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Expects msg.setData to have been given a Bundle holding the topic under
				// TopicName and the bytes under Message.
				publish(msg.getData().getString("TopicName"), msg.getData().getByteArray("Message"));
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// When the system recreates a sticky service it passes a null intent, which counts here as
		// a plain start.
		final boolean restart = intent != null && ACTION_RESTART.equals(intent.getAction());
		// Network calls have to stay off the main thread, where onStartCommand runs.
		new Thread() {
			public void run() {
				if (restart)
					disconnect();
				connect();
			}
		}.start();
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Disconnect runs on its own thread because onDestroy is called on the main thread.
		new Thread() {
			public void run() {
				disconnect();
			}
		}.start();
		mSendThread.quit();
	}

	private String getClientId() {
		SharedPreferences preferences = getSharedPreferences("ClassmatePushService", MODE_PRIVATE);
		String id = preferences.getString("deviceID", null);
		// The id is made once, from the first 16 hex chars of a random UUID, and then reused, so
		// the broker sees the same client across restarts.
		if (id == null || id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			preferences.edit().putString("deviceID", id).commit();
		}
		return id;
	}

	private synchronized void connect() {
		// Returns if already connected, so a repeated start does not open a second client.
		if (mClient != null && mClient.isConnected())
			return;
		try {
			mClient = new MqttClient(CGlobal.MQTT_ADDR, getClientId(), new MemoryPersistence());
			mClient.setCallback(this);
			MqttConnectOptions options = new MqttConnectOptions();
			// With a clean session the broker keeps no subscriptions between connections, so every
			// connect subscribes again.
			options.setCleanSession(true);
			mClient.connect(options);
			List<String> topics = new ArrayList<String>();
			topics.add("GPS/" + CGlobal.m_User.mqttid);
			// Groups are read once here. Groups joined later are not subscribed until the next
			// connect, for example after a RESTART.
			for (CBaseObject obj : CGlobal.GetCtx().GetGroupMgr().GetList()) {
				topics.add("GPS/" + ((CGroup) obj).mqttid);
			}
			int[] qos = new int[topics.size()];
			// Every topic uses QoS 1, at-least-once delivery, which is why saveChatMsg drops
			// message ids it already has.
			Arrays.fill(qos, 1);
			mClient.subscribe(topics.toArray(new String[0]), qos);
		} catch (Exception e) {
			Log.e(TAG, "连接失败", e);
		}
	}

	private synchronized void disconnect() {
		try {
			if (mClient != null && mClient.isConnected())
				mClient.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set to null even if disconnect fails, so the next connect builds a fresh client.
		mClient = null;
	}

	private synchronized void publish(String topic, byte[] datas) {
		try {
			// QoS 1, not retained. Any failure, including having no client, is only logged and the
			// message is dropped.
			mClient.publish(topic, datas, 1, false);
		} catch (Exception e) {
			Log.e(TAG, "发送失败", e);
		}
	}

	@Override
	public void connectionLost(Throwable cause) {
		// Nothing reconnects here; the link stays down until the service is started again.
		Log.e(TAG, "连接断开", cause);
	}

	@Override
	public void messageArrived(final String topic, final MqttMessage message) {
		// Paho calls back on its own thread; posting moves the storage and the broadcast to the
		// main thread.
		mHandler.post(new Runnable() {
			public void run() {
				onMessage(topic, message.getPayload());
			}
		});
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	private void onMessage(String topic, byte[] payload) {
		CMessage cMessage = null;
		try {
			// A payload starting with '{' is taken as JSON text for the message manager. Anything
			// else is the binary chat format that ByteUtil.decode reads.
			if (payload.length > 0 && payload[0] == '{') {
				List<CBaseObject> lst = CGlobal.GetCtx().GetMessageMgr().Download(new String(payload, "UTF-8"));
				// Only the first stored message is announced.
				if (lst != null && lst.size() > 0)
					cMessage = (CMessage) lst.get(0);
			} else {
				cMessage = saveChatMsg(topic, ByteUtil.decode(payload));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cMessage != null) {
			// The message travels through a static field. The explicit class delivers the
			// broadcast only to that receiver.
			HavaNewMsgRevecer.setMsg(cMessage);
			Intent intent = new Intent(Configure.BroadcastAction.Action_Notifation);
			intent.setClass(this, HavaNewMsgRevecer.class);
			sendBroadcast(intent);
		}
	}

	/**
	 * 保存一条聊天消息：自己主题上的为单聊，群组主题上的为群聊（自己发的跳过）
	 */
	private CMessage saveChatMsg(String topic, ByteUtil.Payload p) throws Exception {
		CMessageMgr mgr = CGlobal.GetCtx().GetMessageMgr();
		// A failed decode, or an id already stored, returns null; this drops duplicates delivered
		// again under QoS 1.
		if (p == null || mgr.Find(p.MessageId) != null)
			return null;
		CGroup group = null;
		// Any topic other than the user's own must match a group's topic. Unknown topics, and
		// group messages the user sent, are dropped.
		if (!topic.equals("GPS/" + CGlobal.m_User.mqttid)) {
			for (CBaseObject obj : CGlobal.GetCtx().GetGroupMgr().GetList()) {
				// The loop does not stop at a match; the last matching group wins.
				if (topic.equals("GPS/" + ((CGroup) obj).mqttid))
					group = (CGroup) obj;
			}
			if (group == null || p.SenderId.equals(CGlobal.m_User.Id))
				return null;
		}
		String content = p.Text;
		Integer timeLenth = null;
		// For a picture, the thumbnail bytes are written to a file named messageId plus Suffix,
		// and the content becomes that file's path.
		if (p.Type == ByteUtil.TYPE_PIC) {
			File file = mFileUtil.getSuffixFiles(p.MessageId.toString() + p.Suffix);
			FileOutputStream out = new FileOutputStream(file);
			out.write(p.Thumb);
			out.close();
			content = file.getAbsolutePath();
		} else if (p.Type == ByteUtil.TYPE_VOICE) {
			// For voice, only the cache path messageId.amr is recorded and no bytes are written
			// here; TimeLenth keeps the clip length.
			content = new File(mFileUtil.getCacheFile(this), p.MessageId.toString() + ".amr").getAbsolutePath();
			timeLenth = p.TimeLenth;
		}
		if (group == null) {
			// status is 1 when the sender matches the FriendId string kept in Share, otherwise 0.
			int status = Share.getString("FriendId", this).equals(p.SenderId.toString()) ? 1 : 0;
			return mgr.newInsertChatMsg_Voice(p.Type, p.MessageId, p.SenderId, content, "", status, timeLenth, false);
		}
		// status is 1 when the group matches the GroupId string kept in Share, otherwise 0.
		int status = Share.getString("GroupId", this).equals(group.Id.toString()) ? 1 : 0;
		return mgr.NewInsertGroupChatMsg_Voice(p.Type, p.MessageId, group.Id, content, "1", p.SenderId,
				p.SenderName, status, timeLenth);
	}
}
