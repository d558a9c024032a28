package com.dorvovik.survey;

import com.dorvovik.Storable;
import com.dorvovik.net.AnswerPacket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The loops a question runs in, outermost first. A state is never changed once built: starting,
 * advancing and ending a loop return a new state, because every QuestionInstance keeps the state
 * it was shown in and resumes and back navigation rely on it.
 *
 * A folder loops over the options selected in its pipe_from question (less pipe_exclude), a loop
 * count (from loop_start on, 1 by default), or while its loop_while condition holds; a count and a
 * condition together must both allow another iteration.
 */
public class LoopState implements Storable {

    /**
     * One running loop. The key names the iteration in answer ids: the piped option id, or the
     * iteration count.
     */
    private static class Loop {
        String loopId;
        int count;
        int lastCount;
        String key;
        List<String> pendingKeys = new ArrayList<String>();

        Loop copy() {
            Loop loop = new Loop();
            loop.loopId = loopId;
            loop.count = count;
            loop.lastCount = lastCount;
            loop.key = key;
            loop.pendingKeys = new ArrayList<String>(pendingKeys);
            return loop;
        }
    }

    private List<Loop> loops = new ArrayList<Loop>();

    private LoopState copy() {
        LoopState state = new LoopState();
        for (Loop loop : loops) {
            state.loops.add(loop.copy());
        }
        return state;
    }

    private Loop findLoop(String loopId) {
        for (Loop loop : loops) {
            if (loop.loopId.equals(loopId)) {
                return loop;
            }
        }
        return null;
    }

    /**
     * The answer id of an item in this state: each loop's iteration key and a dot, outermost
     * first, then the item id. "q3" in the second iteration of a counted loop is "2.q3", so the
     * plain item id is always the part after the last dot.
     */
    public String getPrefixedAnswerId(String itemId) {
        StringBuilder b = new StringBuilder();
        for (Loop loop : loops) {
            b.append(loop.key).append('.');
        }
        return b.append(itemId).toString();
    }

    /**
     * Starts the loop of a folder. Returns this same state when the loop has no iteration to run
     * (no piped options, a count below one, or a false loop_while condition).
     */
    public LoopState startLoop(SurveyInstance instance, CompassSurveyItem folder) {
        Loop loop = new Loop();
        loop.loopId = folder.itemId;

        String pipeFrom = folder.getPipeFrom(instance);
        if (pipeFrom != null) {
            CompassSurveyItem source = instance.getItemByReference(pipeFrom);
            AnswerPacket answer = instance.getAnswer(source.itemId);
            if (answer == null) {
                return this;
            }
            loop.pendingKeys.addAll(Arrays.asList(answer.getSelectedStringAnswerIds()));
            for (String exclude : folder.getPipeExclude()) {
                loop.pendingKeys.remove(instance.resolveChoiceReference(source.itemId, exclude));
            }
            if (loop.pendingKeys.isEmpty()) {
                return this;
            }
            loop.count = 1;
            loop.key = loop.pendingKeys.remove(0);
        } else {
            loop.count = 1;
            String start = folder.getLoopStart();
            if (start != null) {
                // a number, or a function or variable that gives one
                String value = start.trim().matches("-?\\d+") ? start.trim()
                        : instance.getExpressionEvaluator().resolveFunctionOrReactorVariable(start);
                try {
                    loop.count = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    // a loop_start that is no number keeps the count at 1
                }
            }
            int numberOfLoops = folder.getNumberOfLoops(instance);
            if (numberOfLoops > 0) {
                loop.lastCount = loop.count + numberOfLoops - 1;
            } else if (folder.getLoopWhileCondition() == null) {
                return this;
            } else {
                loop.lastCount = Integer.MAX_VALUE;
            }
            loop.key = String.valueOf(loop.count);
        }

        String condition = folder.getLoopWhileCondition();
        if (condition != null && !instance.getExpressionEvaluator().evaluateLoopCondition(condition)) {
            return this;
        }

        LoopState state = copy();
        state.loops.add(loop);
        return state;
    }

    public LoopState endLoopIteration(SurveyInstance instance, CompassSurveyItem folder) {
        return endLoopIteration(instance, folder, false);
    }

    /**
     * Ends the current iteration of the folder's loop: the result holds the next iteration, or no
     * longer holds the loop (nor any loop inside it) when it is done or endLoop forces its end.
     */
    public LoopState endLoopIteration(SurveyInstance instance, CompassSurveyItem folder, boolean endLoop) {
        LoopState state = copy();
        Loop loop = state.findLoop(folder.itemId);
        if (loop == null) {
            return state;
        }
        int index = state.loops.indexOf(loop);

        boolean another = false;
        if (!endLoop) {
            if (folder.getPipeFrom(instance) != null) {
                another = !loop.pendingKeys.isEmpty();
            } else {
                another = loop.count < loop.lastCount;
            }
            String condition = folder.getLoopWhileCondition();
            if (another && condition != null) {
                another = instance.getExpressionEvaluator().evaluateLoopCondition(condition);
            }
        }

        if (another) {
            loop.count++;
            loop.key = loop.pendingKeys.isEmpty() ? String.valueOf(loop.count) : loop.pendingKeys.remove(0);
            // Loops inside this one start again with the next iteration.
            while (state.loops.size() > index + 1) {
                state.loops.remove(state.loops.size() - 1);
            }
        } else {
            while (state.loops.size() > index) {
                state.loops.remove(state.loops.size() - 1);
            }
        }
        return state;
    }

    public boolean loopExists(CompassSurveyItem folder) {
        return findLoop(folder.itemId) != null;
    }

    /**
     * The id of the innermost running loop's folder, or null outside loops.
     */
    public String getInnermostLoopId() {
        if (loops.isEmpty()) {
            return null;
        }
        return loops.get(loops.size() - 1).loopId;
    }

    /**
     * The current iteration count of a loop, or 0 when that loop is not running.
     */
    public int getLoopCount(String loopId) {
        Loop loop = findLoop(loopId);
        return loop == null ? 0 : loop.count;
    }

    @Override
    public void storeObject(DataOutputStream os) throws IOException {
        os.writeInt(loops.size());
        for (Loop loop : loops) {
            os.writeUTF(loop.loopId);
            os.writeInt(loop.count);
            os.writeInt(loop.lastCount);
            os.writeUTF(loop.key);
            os.writeInt(loop.pendingKeys.size());
            for (String key : loop.pendingKeys) {
                os.writeUTF(key);
            }
        }
    }

    @Override
    public void fetchObject(DataInputStream is) throws IOException {
        loops.clear();
        int size = is.readInt();
        for (int i = 0; i < size; i++) {
            Loop loop = new Loop();
            loop.loopId = is.readUTF();
            loop.count = is.readInt();
            loop.lastCount = is.readInt();
            loop.key = is.readUTF();
            int keys = is.readInt();
            for (int k = 0; k < keys; k++) {
                loop.pendingKeys.add(is.readUTF());
            }
            loops.add(loop);
        }
    }
}
