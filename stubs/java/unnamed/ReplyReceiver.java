package unnamed;

/** Stand-in for Flutter's KeyEventChannel.EventResponseHandler: whether Dart handled a key event. */
public interface ReplyReceiver {
    void onResponse(boolean handled);
}
