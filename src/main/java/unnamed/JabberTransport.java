/*
 * Client side of an XMPP-style session: it picks a server, opens the stream, logs in, and sends
 * presence, roster, chat and voice packets. Outgoing text goes through sendRaw to an
 * AsyncLineSender that writes to the output stream, and failed sends are parked in sendQueue.
 * ConnectThread uses the static accessors to set the stream and keep-alive timer and to flush that
 * queue. A built-in listener on the SkypeStreamReader drives the rest: registration or auth on
 * start, a roster request after login, presence on ready, and reconnects on redirect and retry.
 * The status and note fields are kept across reconnects.
 */
package unnamed;

import core.IMLoader;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class JabberTransport
{
	public static String loginElsewhereMessage = "Login from another device";
	public static String connectErrorMessage = "Can't connect to Skype server";
	public static String authErrorMessage = "Auth error, check your login/password";

	private Connection2 account;
	private DataOutputStream output;
	/**
	 * Reads the incoming stream and fans events out to its listeners; this class only adds
	 * listeners, calls onError/onClose on them, and stops it.
	 */
	private SkypeStreamReader dispatcher;
	private boolean connected = false;
	/**
	 * Holds raw strings whose send failed, in order, until flushSendQueue writes them; connect,
	 * onRetry and disconnect empty it.
	 */
	private Vector sendQueue = new Vector();
	private boolean keepAliveEnabled = false;
	/**
	 * Static handle set by each constructor; getInstance and getCurrentInstance both return it, so
	 * the latest transport wins.
	 */
	private static JabberTransport instance;
	/**
	 * When true, the next connect keeps the current host and port instead of rotating; connect
	 * clears it again.
	 */
	private boolean suppressRotation = false;
	public static String defaultText = "";
	/**
	 * Indexes into the active host array, one per rotating connect, with the last entry being the
	 * current server.
	 */
	private Vector serverNumbers = new Vector();
	public static String protocolName = "Jabber";


	/**
	 * Maps a status name to its code; any unknown name falls back to 6, the same code as
	 * "offline".
	 */
	public static int toStatusCode(String status)
	{
		if (status.equals("offline")) return 6;
		if (status.equals("online")) return 1;
		if (status.equals("away")) return 2;
		if (status.equals("dnd")) return 3;
		if (status.equals("na")) return 4;
		if (status.equals("chat")) return 7;
		if (status.equals("invisible")) return 5;
		if (status.equals("offline_forwarding")) return 9;
		if (status.equals("skypeout")) return 10;
		return 6;
	}


	/**
	 * Inverse of toStatusCode for the nine known codes, so "dnd" gives 3 and 3 gives back "dnd";
	 * unknown codes become "offline".
	 */
	public static String statusToName(int code)
	{
		switch (code)
		{

			case 2:
				return "away";
			case 7:
				return "chat";
			case 3:
				return "dnd";
			case 5:
				return "invisible";
			case 4:
				return "na";
			case 6:
				return "offline";
			case 9:
				return "offline_forwarding";
			case 1:
				return "online";
			case 10:
				return "skypeout";
			default:
				return "offline";
		}
	}

	private String status = "offline";
	private String statusNote = "";

	public JabberTransport(Connection2 account)
	{
		this.account = account;
		keepAliveEnabled = true;
		instance = this;
		dispatcher = new SkypeStreamReader(account, this);
		// This listener drives the session. onStart calls requestRegistration once when
		// needsRegistration is set and clears the flag; otherwise it calls requestAuth.
		addListener(new MessageHandler()
		{
			public void onStart()
			{
				if (needsRegistration)
				{
					needsRegistration = false;
					requestRegistration();
				}
				else
				{
					requestAuth();
				}
			}

			public void onClose()
			{
			}

			public void onLoggedIn()
			{
				connected = true;
				IqPacket iq = new IqPacket();
				iq.setType("get");
				iq.setPayload(new RosterQuery());
				// Asks for the roster with a "get" iq as soon as login succeeds.
				sendRaw(iq.getTitle());
			}

			public void onReady()
			{
				// Resends the status and note stored by connect, so a reconnect restores the
				// previous presence.
				setStatus(status, statusNote);
			}

			public void onError(String type)
			{
				JabberTransport.getInstance().disconnect();
			}

			public void onRedirect(String host, String port)
			{
				// Status and note are read before disconnect, because disconnect resets them to
				// "offline" and " ".
				int statusCode = JabberTransport.getCurrentInstance().getStatusCode();
				String note = JabberTransport.getCurrentInstance().getStatusMessage();
				JabberTransport.getCurrentInstance().disconnect();
				try
				{
					Thread.sleep(1000);
				}
				catch (Exception e)
				{
				}
				// Points the account at the redirect target, and reconnectWithStatus suppresses
				// rotation so that this host is kept for the new session.
				JabberTransport.connectToHost(host, port);
				JabberTransport.getCurrentInstance().reconnectWithStatus(statusCode, note);
			}

			public void onRetry()
			{
				connected = false;
				if (sender != null) sender.stop();
				// The task and timer stay null until ConnectThread schedules them.
				if (keepAliveEnabled && keepAliveTask != null && keepAliveTimer != null)
				{
					keepAliveTask.cancel();
					keepAliveTimer.cancel();
				}
				// Drops unsent packets from the old session, and after the pause connect rotates
				// to the next server with the current status.
				sendQueue.removeAllElements();
				try
				{
					Thread.sleep(2000);
				}
				catch (Exception e)
				{
				}
				connect(getStatusCode(), statusNote);
			}

			public void onWarning(String message)
			{
			}

			public void onAlert(String message)
			{
			}

			public void onRosterItem(SkypeAddress from, String nickname, Vector groups, boolean muc)
			{
			}

			public void onInvite(SkypeAddress from, String body)
			{
			}

			public void onTopic(String str)
			{
			}

			public void onInfo(String str)
			{
			}

			public void onNick(String str)
			{
			}

			public void onLogin(String addressee)
			{
			}

			public void onPresence(SkypeAddress from, String body)
			{
			}

			public void onClose(String str)
			{
			}

			public void onStatusChange(SkypeAddress from, int status, String message)
			{
			}

			public void onServerCode(int code, String message)
			{
			}

			public void onRosterItemRemoved(SkypeAddress from)
			{
			}

			public void onUserMessage(String text, boolean state)
			{
			}
		});
	}

	public static JabberTransport getCurrentInstance()
	{
		return instance;
	}

	private boolean needsRegistration;

	/**
	 * Compares how many rotating attempts were recorded with the size of the host set chosen by
	 * Settings.hostSet; with three hosts it turns false after three such connects.
	 */
	public boolean hasUntriedServers()
	{
		int l = 0;

		if (Settings.hostSet == 2)
			l = IMLoader.hosts.length;
		else if (Settings.hostSet == 1)
			l = IMLoader.usaHosts.length;
		else
			l = IMLoader.imHosts.length;

		return serverNumbers.size() != l;
	}

	/**
	 * Works on the current instance's account, which must be a TcpPoster. A port that does not
	 * parse leaves the previous port in place.
	 */
	public static void connectToHost(String host, String port)
	{
		((TcpPoster) JabberTransport.getCurrentInstance().account).setHost(host);
		try
		{
			JabberTransport.getCurrentInstance().account.setPort(Integer.parseInt(port));
		}
		catch (NumberFormatException e)
		{
		}
	}

	public void reconnectWithStatus(int statusCode, String note)
	{
		suppressRotation = true;
		connect(statusCode, note);
	}

	/**
	 * Needs at least one recorded index. Steps one past the last index and wraps, so with three
	 * hosts a last index of 2 gives 0.
	 */
	public int nextServerIndex()
	{
		int i = ((Integer) serverNumbers.lastElement()).intValue();
		int l = 0;

		if (Settings.hostSet == 2)
			l = IMLoader.hosts.length;
		else if (Settings.hostSet == 1)
			l = IMLoader.usaHosts.length;
		else
			l = IMLoader.imHosts.length;

		return ++i == l ? 0 : i;
	}

	public void connect(int statusCode, String statusNote)
	{
		String hosts[] = null;
		int[] ports = null;
		if (Settings.hostSet == 2)
		{
			hosts = IMLoader.hosts;
			ports = IMLoader.ports;
		}
		else if (Settings.hostSet == 1)
		{
			hosts = IMLoader.usaHosts;
			ports = IMLoader.usaPorts;
		}
		else
		{
			hosts = IMLoader.imHosts;
			ports = IMLoader.imPorts;
		}

		if (suppressRotation == false)
		{
			int idx = 0;
			if (serverNumbers.size() == 0)
			{
				Random rnd = new Random(System.currentTimeMillis());
				// A random first server spreads clients over the list; for example nextInt 7 with
				// three hosts picks index 1.
				idx = Math.abs(rnd.nextInt()) % hosts.length;
			}
			else
			{
				idx = nextServerIndex();
			}
			((TcpPoster) account).setHost(hosts[idx]);
			account.setPort(ports[idx]);
			serverNumbers.addElement(new Integer(idx));
		}
		// The suppression only ever covers one call.
		suppressRotation = false;
		this.status = statusToName(statusCode);
		this.statusNote = statusNote;
		// A new sender is built on every connect; sendBatch writes straight to the current output
		// stream.
		sender = new AsyncLineSender()
		{
			public void sendBatch(String raw) throws IOException
			{
				writeRawText(raw);
			}

			// A failed line is queued for the next flush, and if the session was up each listener
			// gets onError, which for the built-in listener disconnects.
			public void onSendFailed(String raw)
			{
				synchronized (this)
				{
					sendQueue.addElement(raw);
					if (connected)
						for (int i = 0; i < dispatcher.getListeners().size(); i++)
						{
							MessageHandler l = (MessageHandler) dispatcher.getListeners().elementAt(i);
							l.onError("Bad connect. \nPlease reconnect.");
						}
				}
			}
		};

		sendQueue.removeAllElements();

		// The stream header is enqueued first, so it precedes every other packet of the session;
		// ConnectThread then opens the link.
		sendRaw(new StreamResponse("").toXml());

		new ConnectThread(this).start();
	}

	/**
	 * When a session is up, an unavailable presence and the stream close are sent before the
	 * connection is torn down.
	 */
	public void disconnect()
	{
		if (connected)
		{
			Presence p = new Presence();
			p.setStatus(" ");
			sendRaw(p.getTitle());
			sendRaw("</stream:stream>");
			connected = false;
		}
		// Pending groups are cleared both before and after listeners close and the dispatcher
		// stops. This drops groups queued during shutdown too.
		SkypeEventHandler.pendingGroups.removeAllElements();
		// After this, getStatusCode returns 6 until connect or setStatus stores a new status.
		this.status = "offline";
		this.statusNote = " ";
		sendQueue.removeAllElements();
		for (int i = 0; i < dispatcher.getListeners().size(); i++)
		{
			MessageHandler l = (MessageHandler) dispatcher.getListeners().elementAt(i);
			l.onClose();
		}
		dispatcher.stop();

		if (sender != null) sender.stop();
		SkypeEventHandler.pendingGroups.removeAllElements();
		if (keepAliveEnabled)
		{
			// Exceptions from cancelling are ignored, which covers a task or timer that
			// ConnectThread has not scheduled yet.
			try
			{
				keepAliveTask.cancel();
				keepAliveTimer.cancel();
			}
			catch (Exception e)
			{
			}
		}
	}

	public int getStatusCode()
	{
		return toStatusCode(status);
	}

	public String getStatusMessage()
	{
		return statusNote;
	}

	/**
	 * Stores the status before sending so onReady can resend it later. "online" with an empty note
	 * sends status "available", and "offline" disconnects without sending presence. Other names,
	 * such as "away", go into show with the note as the status text.
	 */
	public void setStatus(String status, String statusNote)
	{
		this.status = status;
		this.statusNote = statusNote;
		Presence p = new Presence();
		
		if (status.equals("online"))
		{
			if (statusNote.equals(""))
			{
				p.setStatus("available");
			}
			else
			{
				p.setStatus(statusNote);
			}
		} 
		else if (status.equals("offline"))
		{
			disconnect();
			return;
		}
		else if (status.equals("invisible"))
		{
			p.setShow("invisible");
			p.setStatus("invisible");
		}
		else
		{
			p.setShow(status);
			p.setStatus(statusNote);
		}
		sendRaw(p.getTitle());
	}

	/**
	 * Example: code 3 becomes "dnd" and is sent as show "dnd" with the given message.
	 */
	public void setStatusCode(int code, String statusMessage)
	{
		setStatus(statusToName(code), statusMessage);
	}

	public boolean isConnected()
	{
		return connected;
	}

	public void sendChatMessage(Contact2 contact, String message)
	{
		SkypeAddress addr = new SkypeAddress(contact.getId());
		ChatMessage msg = new ChatMessage();
		msg.setTo(addr.getAddress());
		msg.setBody(message);
		msg.setType("chat");
		sendRaw(msg.toXml());
	}

	public void requestRegistration()
	{
		IqPacket iq = new IqPacket();
		iq.setId(IdGenerator.nextRegId());
		iq.setType("get");
		iq.setPayload(new RegisterQuery());
		sendRaw(iq.getTitle());
	}

	public void requestAuth()
	{
		IqPacket iq = new IqPacket();
		iq.setId(IdGenerator.nextAuthId());
		iq.setType("get");
		iq.setTo("skype.localhost");
		iq.setPayload(new AuthQuery());
		sendRaw(iq.getTitle());
	}

	public void addContact(SkypeAddress contactID, String displayName, Vector groupNames)
	{
		IqPacket iq = new IqPacket();
		iq.setId(IdGenerator.nextRosterId());
		iq.setType("set");
		iq.setFrom(getServerName());
		RosterQuery q = new RosterQuery();
		q.addItem(new RosterItem(contactID, displayName, groupNames));
		iq.setPayload(q);

		Presence p = new Presence();

		// The roster set is sent before the subscribe presence, so the server learns of the item
		// first.
		p.setTo(contactID.getAddress());
		p.setType("subscribe");
		p.setId(IdGenerator.nextAddId());
		sendRaw(iq.getTitle());
		sendRaw(p.getTitle());
	}

	public void removeContact(SkypeAddress contactID)
	{
		IqPacket iq = new IqPacket();
		iq.setId(IdGenerator.nextRosterId());
		iq.setType("set");
		iq.setFrom(getServerName());
		RosterItem ri = new RosterItem(contactID, null, null);
		// An item with subscription "remove" asks the server to delete the contact from the
		// roster.
		ri.setSubscription("remove");
		RosterQuery q = new RosterQuery();
		q.addItem(ri);
		iq.setPayload(q);
		sendRaw(iq.getTitle());
	}

	public void setVisibility(boolean visible)
	{
		ChatMessage msg = new ChatMessage();
		if (visible)
			msg.setVisible(true);
		else
			msg.setInvisible(true);

		sendRaw(msg.toXml());
	}

	public void sendVoiceOffer(Vector members)
	{
		Presence p = new Presence();
		p.setType("voice");
		p.setMembers(members);
		p.setPriority(0);
		sendRaw(p.getTitle());
	}

	public void addListener(MessageHandler listener)
	{
		dispatcher.addListener(listener);
	}

	/**
	 * sender is null until connect has run once.
	 */
	public void sendRaw(String data)
	{
		// Delivery is asynchronous, and any line that fails returns through onSendFailed into
		// sendQueue.
		sender.enqueue(data);
	}

	private void writeRawText(String text) throws IOException
	{
		// Encodes as UTF-8 and flushes each write; output must already be set by ConnectThread
		// through setOutput.
		output.write(text.getBytes("UTF-8"));
		output.flush();
	}

	public String getServerName()
	{
		return "skype.localhost";
	}

	private void sendKeepAlive()
	{
		// The keep-alive is an empty iq, sent only while logged in.
		if (connected)
			sendRaw(new IqPacket().getTitle());
	}

	private void flushSendQueue() throws Exception
	{
		synchronized (this)
		{
			// Keeps queue order: an element is removed only after its write succeeds. A failed
			// write is thrown to the caller (ConnectThread) instead of being retried.
			while (sendQueue.size() > 0)
			{
				try
				{
					writeRawText((String) sendQueue.elementAt(0));
					sendQueue.removeElementAt(0);
				}
				catch (Exception e)
				{
					DebugLog.log("error in JabberTransport.sendQueue()" + e);
					// After a failure the remaining elements stay queued in order for a later
					// flush.
					throw e;
				}
			}
		}
	}

	private TimerTask keepAliveTask;
	private Timer keepAliveTimer;
	private AsyncLineSender sender;

	// Static accessors used by ConnectThread

	public static Connection2 getAccount(JabberTransport transport)
	{
		return transport.account;
	}

	/**
	 * Returns its argument so that the caller can assign and use the stream in one expression.
	 */
	public static DataOutputStream setOutput(JabberTransport transport, DataOutputStream output)
	{
		transport.output = output;
		return output;
	}

	public static void flushQueue(JabberTransport transport) throws Exception
	{
		transport.flushSendQueue();
	}

	public static SkypeStreamReader getDispatcher(JabberTransport transport)
	{
		return transport.dispatcher;
	}

	public static boolean isKeepAliveEnabled(JabberTransport transport)
	{
		return transport.keepAliveEnabled;
	}

	public static TimerTask setKeepAliveTask(JabberTransport transport, TimerTask task)
	{
		transport.keepAliveTask = task;
		return task;
	}

	public static void runKeepAlive(JabberTransport transport)
	{
		transport.sendKeepAlive();
	}

	public static Timer setKeepAliveTimer(JabberTransport transport, Timer timer)
	{
		transport.keepAliveTimer = timer;
		return timer;
	}

	public static TimerTask getKeepAliveTask(JabberTransport transport)
	{
		return transport.keepAliveTask;
	}

	public static Timer getKeepAliveTimer(JabberTransport transport)
	{
		return transport.keepAliveTimer;
	}

	public static JabberTransport getInstance()
	{
		return instance;
	}

}
