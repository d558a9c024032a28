package com.dorvovik.survey;

import com.dorvovik.Storable;
import com.dorvovik.net.AnswerPacket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The answers of one question instance, or of a whole survey run. Answer ids are unique in a list:
 * setting a packet replaces the one with the same answer id, whatever its section.
 */
public class AnswerList implements Storable {

    public ArrayList<AnswerPacket> answerPackets = new ArrayList<AnswerPacket>();

    /**
     * Stores the packet and returns the packet it replaced, or null when the id was new.
     */
    public AnswerPacket setAnswerPacket(AnswerPacket ans) {
        for (int i = 0; i < answerPackets.size(); i++) {
            AnswerPacket old = answerPackets.get(i);
            if (old.answerId.equals(ans.answerId)) {
                answerPackets.set(i, ans);
                return old;
            }
        }
        answerPackets.add(ans);
        return null;
    }

    /**
     * Copies every packet of the other list into this one, later lists winning on equal ids.
     */
    public void setAnswers(AnswerList answers) {
        for (AnswerPacket ans : answers.answerPackets) {
            setAnswerPacket(ans);
        }
    }

    public AnswerPacket getAnswer(String answerId) {
        for (AnswerPacket ans : answerPackets) {
            if (ans.answerId.equals(answerId)) {
                return ans;
            }
        }
        return null;
    }

    public AnswerPacket getAnswerEndingWith(String suffix) {
        for (AnswerPacket ans : answerPackets) {
            if (ans.answerId.endsWith(suffix)) {
                return ans;
            }
        }
        return null;
    }

    public AnswerPacket getAnswerStartsWith(String prefix) {
        for (AnswerPacket ans : answerPackets) {
            if (ans.answerId.startsWith(prefix)) {
                return ans;
            }
        }
        return null;
    }

    public AnswerPacket[] getAnswerArray() {
        return answerPackets.toArray(new AnswerPacket[answerPackets.size()]);
    }

    /**
     * Drops the postcondition variables (section "cvar"), so a new answer starts without the
     * variables that the previous answer's postconditions set.
     */
    public void clearCVars() {
        Iterator<AnswerPacket> iter = answerPackets.iterator();
        while (iter.hasNext()) {
            if ("cvar".equals(iter.next().answerSection)) {
                iter.remove();
            }
        }
    }

    /**
     * One "section:id=value" entry per packet, for the survey status dump.
     */
    public String getAnswerInfoString() {
        StringBuilder b = new StringBuilder();
        for (AnswerPacket ans : answerPackets) {
            if (b.length() > 0) {
                b.append(", ");
            }
            b.append(ans.answerSection).append(':').append(ans.answerId).append('=').append(ans.asString());
        }
        return b.toString();
    }

    /**
     * Packets are kept in their local format, so a media answer is stored as the path of its file
     * and not as its content.
     */
    @Override
    public void storeObject(DataOutputStream os) throws IOException {
        os.writeInt(answerPackets.size());
        for (AnswerPacket ans : answerPackets) {
            ans.writeLocalFormat(os);
        }
    }

    @Override
    public void fetchObject(DataInputStream is) throws IOException {
        answerPackets.clear();
        int size = is.readInt();
        for (int i = 0; i < size; i++) {
            answerPackets.add(AnswerPacket.readLocalFormat(is));
        }
    }
}
