/*
 * Keeps ready references to the sender and message text views of one chat message row. Both
 * inflate variants inflate the layout and pass its root to bind, which finds each child by id and
 * throws if one is absent. getRoot hands back the LinearLayout root for placing in a list or
 * container.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

/**
 * Binding class for {@link View} <code>item_team_chat_message.xml</code>.<br><br>
 * <p>Displays the sender's name and the message text.
 *
 * @see View
 */
public final class ItemTeamChatMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvMessageSender;

  @NonNull
  public final TextView tvMessageText;

  private ItemTeamChatMessageBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvMessageSender, @NonNull TextView tvMessageText) {
    this.rootView = rootView;
    this.tvMessageSender = tvMessageSender;
    this.tvMessageText = tvMessageText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTeamChatMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTeamChatMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent gives the root layout params for that container without attaching
    // it. Attachment happens only through addView, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_team_chat_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTeamChatMessageBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    // id is set before each lookup, so a break leaves it naming the absent view; only the return
    // exits the block normally.
    missingId: {
      id = R.id.tv_message_sender;
      TextView tvMessageSender = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageSender == null) {
        break missingId;
      }

      id = R.id.tv_message_text;
      TextView tvMessageText = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageText == null) {
        break missingId;
      }

      return new ItemTeamChatMessageBinding((LinearLayout) rootView, tvMessageSender,
          tvMessageText);
    }
    // For example, a row that is missing only its text view is reported as
    // com.prilara.app:id/tv_message_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
