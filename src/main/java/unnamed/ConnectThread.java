/*
 * Runs a ChatClient's connection start-up off the caller's thread. It resets the transport,
 * installs its output stream and writes the queued payloads, then starts the protocol handler and
 * the keep-alive timer. A failure in the first three steps disconnects the client and returns
 * before the handler starts.
 */
package unnamed;

import core.IMLoader;

import java.util.Timer;
import java.util.TimerTask;

public final class ConnectThread extends Thread {
        private final ChatClient client;

        public ConnectThread(ChatClient client) {
                this.client = client;
        }

        public final void run() {
                try {
                        // Runs before the stream is taken, so the output installed next comes from
                        // the reset transport.
                        ChatClient.getTransport(this.client).reset();
                        ChatClient.setOutput(this.client, ChatClient.getTransport(this.client).getOutputStream());
                        ChatClient.flushPending(this.client);
                } catch (Exception ex) {
                        this.client.disconnect();
                        // With errorText set, only the cleared main screen is shown. Otherwise
                        // each listener gets resource text 257, and the built-in listener's
                        // showMessage disconnects once more.
                        if (!ChatClient.errorText.equals("")) {
                                IMLoader.getMainScreen().clearContacts();
                                IMLoader.getMainScreen().refreshAllContacts();
                                IMLoader.show(IMLoader.getMainScreen());
                                return;
                        }
                        for (int i = 0; i < ChatClient.getDispatcher(this.client).listeners.size(); i++) {
                                ((ChatUi) ChatClient.getDispatcher(this.client).listeners.elementAt(i)).showMessage(ResourceStrings.getString(257));
                        }
                        return;
                }

                ChatClient.getDispatcher(this.client).start();

                // Sends a keep-alive packet every minute.
                if (ChatClient.isKeepAliveEnabled(this.client)) {
                        ChatClient.setKeepAliveTask(this.client, new TimerTask() {
                                private final ConnectThread thread;

                                {
                                        this.thread = ConnectThread.this;
                                }

                                public final void run() {
                                        ChatClient.keepAliveFor(ConnectThread.getOwner(this.thread));
                                }
                                }
                                );
                        ChatClient.setKeepAliveTimer(this.client, new Timer());
                        // First run after 60 seconds, then every 60 seconds at a fixed rate;
                        // keepAlive sends nothing while the client is not logged in.
                        ChatClient.getKeepAliveTimer(this.client).scheduleAtFixedRate(ChatClient.getKeepAliveTask(this.client), 60000L, 60000L);
                }
        }

        public static ChatClient getOwner(ConnectThread connectThread) {
                return connectThread.client;
        }
}
