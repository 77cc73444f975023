/*
 * Holds typed references to the views of the fragment_team_chat layout, whose root is a
 * LinearLayout. inflate builds the tree without attaching it, adds it to a parent when asked, and
 * passes the root to bind. bind looks up 16 child views by id in a fixed order and builds the
 * binding only when all of them are present. A missing id ends in a NullPointerException naming
 * the first absent view, so a returned binding has no null fields.
 */
package com.prilara.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilara.app.R;

public final class FragmentTeamChatBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. It is the view given to bind, which searches only below it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout agentChipsRow;

  @NonNull
  public final LinearLayout attachmentPreview;

  @NonNull
  public final ImageButton btnAttachImage;

  /**
   * Typed as TextView, not Button, so the element with this id only has to be a TextView or a
   * subclass of it. Because Button extends TextView, a Button there would pass too.
   */
  @NonNull
  public final TextView btnBack;

  @NonNull
  public final ImageButton btnRecordVoice;

  @NonNull
  public final TextView btnRemoveAttachment;

  @NonNull
  public final Button btnSendGoal;

  @NonNull
  public final ImageButton btnTakePhoto;

  @NonNull
  public final EditText etTeamGoal;

  @NonNull
  public final RecyclerView recyclerTeamChat;

  @NonNull
  public final LinearLayout teamBriefing;

  @NonNull
  public final TextView tvAttachmentName;

  @NonNull
  public final TextView tvTeamDesc;

  @NonNull
  public final TextView tvTeamEmoji;

  @NonNull
  public final TextView tvTeamName;

  @NonNull
  public final TextView tvTeamStatus;

  /**
   * Private, so bind is the only way to build one. The arguments follow the field order, and
   * several share a type (TextView, ImageButton, LinearLayout), so a swap between them would
   * compile unnoticed.
   */
  private FragmentTeamChatBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout agentChipsRow, @NonNull LinearLayout attachmentPreview,
      @NonNull ImageButton btnAttachImage, @NonNull TextView btnBack,
      @NonNull ImageButton btnRecordVoice, @NonNull TextView btnRemoveAttachment,
      @NonNull Button btnSendGoal, @NonNull ImageButton btnTakePhoto, @NonNull EditText etTeamGoal,
      @NonNull RecyclerView recyclerTeamChat, @NonNull LinearLayout teamBriefing,
      @NonNull TextView tvAttachmentName, @NonNull TextView tvTeamDesc,
      @NonNull TextView tvTeamEmoji, @NonNull TextView tvTeamName,
      @NonNull TextView tvTeamStatus) {
    this.rootView = rootView;
    this.agentChipsRow = agentChipsRow;
    this.attachmentPreview = attachmentPreview;
    this.btnAttachImage = btnAttachImage;
    this.btnBack = btnBack;
    this.btnRecordVoice = btnRecordVoice;
    this.btnRemoveAttachment = btnRemoveAttachment;
    this.btnSendGoal = btnSendGoal;
    this.btnTakePhoto = btnTakePhoto;
    this.etTeamGoal = etTeamGoal;
    this.recyclerTeamChat = recyclerTeamChat;
    this.teamBriefing = teamBriefing;
    this.tvAttachmentName = tvAttachmentName;
    this.tvTeamDesc = tvTeamDesc;
    this.tvTeamEmoji = tvTeamEmoji;
    this.tvTeamName = tvTeamName;
    this.tvTeamStatus = tvTeamStatus;
  }

  /**
   * Narrows the View return type of ViewBinding to LinearLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach, so the layout_ attributes on the root element do not
   * take effect until the view is added to a container.
   */
  @NonNull
  public static FragmentTeamChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTeamChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params for that parent without
    // adding it. Attaching here would make inflate return the parent, which would then fail the
    // lookups and the cast in bind.
    View root = inflater.inflate(R.layout.fragment_team_chat, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTeamChatBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.agent_chips_row;
      // findChildViewById searches the descendants of rootView and gives null when there is no
      // match. Each null leads to the shared break below, so later lookups never run.
      LinearLayout agentChipsRow = ViewBindings.findChildViewById(rootView, id);
      if (agentChipsRow == null) {
        break missingId;
      }

      id = R.id.attachment_preview;
      LinearLayout attachmentPreview = ViewBindings.findChildViewById(rootView, id);
      if (attachmentPreview == null) {
        break missingId;
      }

      id = R.id.btn_attach_image;
      // The view with this id must be an ImageButton or a subclass of it. An ordinary ImageView
      // fails the cast on assignment, because ImageButton extends ImageView and not the other way
      // round.
      ImageButton btnAttachImage = ViewBindings.findChildViewById(rootView, id);
      if (btnAttachImage == null) {
        break missingId;
      }

      id = R.id.btn_back;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_record_voice;
      ImageButton btnRecordVoice = ViewBindings.findChildViewById(rootView, id);
      if (btnRecordVoice == null) {
        break missingId;
      }

      id = R.id.btn_remove_attachment;
      TextView btnRemoveAttachment = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveAttachment == null) {
        break missingId;
      }

      id = R.id.btn_send_goal;
      Button btnSendGoal = ViewBindings.findChildViewById(rootView, id);
      if (btnSendGoal == null) {
        break missingId;
      }

      id = R.id.btn_take_photo;
      ImageButton btnTakePhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnTakePhoto == null) {
        break missingId;
      }

      id = R.id.et_team_goal;
      EditText etTeamGoal = ViewBindings.findChildViewById(rootView, id);
      if (etTeamGoal == null) {
        break missingId;
      }

      id = R.id.recycler_team_chat;
      // The RecyclerView is stored as found, with no adapter or layout manager set here.
      RecyclerView recyclerTeamChat = ViewBindings.findChildViewById(rootView, id);
      if (recyclerTeamChat == null) {
        break missingId;
      }

      id = R.id.team_briefing;
      LinearLayout teamBriefing = ViewBindings.findChildViewById(rootView, id);
      if (teamBriefing == null) {
        break missingId;
      }

      id = R.id.tv_attachment_name;
      TextView tvAttachmentName = ViewBindings.findChildViewById(rootView, id);
      if (tvAttachmentName == null) {
        break missingId;
      }

      id = R.id.tv_team_desc;
      TextView tvTeamDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvTeamDesc == null) {
        break missingId;
      }

      id = R.id.tv_team_emoji;
      TextView tvTeamEmoji = ViewBindings.findChildViewById(rootView, id);
      if (tvTeamEmoji == null) {
        break missingId;
      }

      id = R.id.tv_team_name;
      TextView tvTeamName = ViewBindings.findChildViewById(rootView, id);
      if (tvTeamName == null) {
        break missingId;
      }

      id = R.id.tv_team_status;
      TextView tvTeamStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvTeamStatus == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after all 16 lookups succeed, so a wrong root type
      // throws ClassCastException even when every child view exists.
      return new FragmentTeamChatBinding((LinearLayout) rootView, agentChipsRow, attachmentPreview,
          btnAttachImage, btnBack, btnRecordVoice, btnRemoveAttachment, btnSendGoal, btnTakePhoto,
          etTeamGoal, recyclerTeamChat, teamBriefing, tvAttachmentName, tvTeamDesc, tvTeamEmoji,
          tvTeamName, tvTeamStatus);
    }
    // Only reached by a break, so id is the first missing view. The message carries its full
    // resource name, for example "com.prilara.app:id/et_team_goal".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here keeps the @NonNull promise of bind and of every field, so a missing view fails
    // when bind runs rather than at the first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
