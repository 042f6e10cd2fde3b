/*
 * Collects a reader's story in four text fields and hands it to ShareManager as an e-mail draft.
 * onVCreateView inflates the layout, keeps the fields and wires the send button to send(). send()
 * checks the input, builds the body and looks up the recipient in the app configuration.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.managers.ShareManager;
import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.VerveApplication;

/**
 * The "send us your news" screen (http://wlappurl/usernews): a headline, the story, and the
 * sender's name and e-mail, handed to the mail app for the newsroom address that the configuration
 * names under "usernews.email". A story without headline or text is not sent.
 */
public class SubmitStoryFragment extends VerveFragment {

    /**
     * Set in onVCreateView; send() runs only from the button created there, so the fields are
     * always bound when it reads them.
     */
    private EditText headline;
    private EditText story;
    private EditText name;
    private EditText email;

    @Override
    public View onVCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.submit_story_fragment, container, false);
        headline = (EditText) root.findViewById(R.id.submitStoryHeadline);
        story = (EditText) root.findViewById(R.id.submitStoryText);
        name = (EditText) root.findViewById(R.id.submitStoryName);
        email = (EditText) root.findViewById(R.id.submitStoryEmail);
        root.findViewById(R.id.submitStorySend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        return root;
    }

    private void send() {
        // Both texts are trimmed, so a headline of only spaces counts as empty and "   " leads to
        // the toast with nothing sent.
        String headlineText = headline.getText().toString().trim();
        String storyText = story.getText().toString().trim();
        if (headlineText.length() == 0 || storyText.length() == 0) {
            Toast.makeText(getActivity(), R.string.submit_story_missing, Toast.LENGTH_SHORT).show();
            return;
        }

        // Name and e-mail are optional; when empty they still add their lines. The body is the
        // headline, a blank line, the story, a blank line, the name, then the e-mail.
        String content = headlineText + "\n\n" + storyText + "\n\n"
                + name.getText().toString().trim() + "\n" + email.getText().toString().trim();

        // When the key is not configured, the recipient passed on is the empty string.
        String to = VerveApplication.getInstance().getConfiguration().getString("usernews.email", "");

        // The subject is the submit_story_subject resource formatted with the trimmed headline.
        ShareManager.getInstance().sendEmail(getFragmentManager(), to,
                getString(R.string.submit_story_subject, headlineText), content, null,
                getString(R.string.submit_story_send));
    }
}
