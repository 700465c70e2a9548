/*
 * Builds a prompt asking a language model to rephrase quiz question stems, then merges its JSON
 * reply back into the question list. parseRewrittenItems strips code fences and looks for the item
 * array in one of three shapes. It collects stems by index and replaces a question only when the
 * new stem passes checks on length, answer markers and numbers. extractNumbers supplies the number
 * check. The result holds the new list with counts of replaced and kept questions.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class QuestionParser {
   /**
    * Phrases that reveal the answer; a new stem containing any of them is rejected.
    */
   public static final List answerMarkers;
   /**
    * Matches integers and decimals such as 3 or 12.5.
    */
   public static final RegexHolder numberPattern = new RegexHolder("\\d+(?:\\.\\d+)?");

   static {
      answerMarkers = ListFactory.listOf(new String[]{"答案是", "正确答案", "所以选", "应选", "故选", "选 A", "选A"});
   }

   public static final RewriteResult parseRewrittenItems(String text, List questions) {
      text.getClass();
      // An empty question list returns an empty result without parsing the text.
      if (questions.isEmpty()) {
         return new RewriteResult(EmptyReadOnlyList.INSTANCE, 0, 0);
      }
      // Code-fence markers are removed and the text trimmed before any JSON parse.
      String cleaned = StringUtils.trim(StringOps.removeAll(StringOps.removeAll(text, "```json"), "```")).toString();
      JSONArray items;
      found: {
         // The reply may hold the array under "items" or "questions", or be a bare array.
         try {
            items = new JSONObject(cleaned).optJSONArray("items");
            if (items != null) {
               break found;
            }
         } catch (Throwable e) {
            // not an object with "items"; try the next form
         }
         try {
            items = new JSONObject(cleaned).optJSONArray("questions");
            if (items != null) {
               break found;
            }
         } catch (Throwable e) {
            // not an object with "questions"; look for a bare array
         }
         // Last fallback is a bare array between '[' and the last ']'. end is incremented so the
         // closing bracket is included, and a parse failure leaves items null.
         int start = StringUtils.indexOf(cleaned, '[', 6);
         int end = StringUtils.lastIndexOf(cleaned, ']');
         if (start >= 0 && end > start) {
            Object parsed;
            try {
               parsed = new JSONArray(cleaned.substring(start, ++end));
            } catch (Throwable e) {
               parsed = new Failure(e);
            }
            items = (JSONArray) (parsed instanceof Failure ? null : parsed);
         } else {
            items = null;
         }
      }

      // With no array found, every question comes back unchanged and all are counted as kept.
      if (items == null) {
         return new RewriteResult(questions, 0, questions.size());
      }

      HashMap stems = new HashMap<>(items.length());
      int length = items.length();
      for (int i = 0; i < length; i++) {
         JSONObject item = items.optJSONObject(i);
         if (item != null) {
            Object rawIndex = item.opt("i");
            if (rawIndex != null) {
               Integer index;
               // The index may be a number or a numeric string; fractional numbers are truncated
               // by intValue.
               if (rawIndex instanceof Number) {
                  index = ((Number) rawIndex).intValue();
               } else if (rawIndex instanceof String) {
                  index = NumberParsing.toIntOrNull(StringUtils.trim((String) rawIndex).toString());
               } else {
                  index = null;
               }
               if (index != null) {
                  int indexValue = index;
                  String stem = item.optString("stem");
                  stem.getClass();
                  String trimmedStem = StringUtils.trim(stem).toString();
                  // Out-of-range indexes and blank stems are ignored; a later item with the same
                  // index overwrites an earlier one.
                  if (indexValue >= 0 && indexValue < questions.size() && trimmedStem.length() > 0) {
                     stems.put(index, trimmedStem);
                  }
               }
            }
         }
      }

      ArrayList rewrittenQuestions = new ArrayList<>(questions.size());
      Iterator iterator = questions.iterator();
      int rewrittenCount = 0;
      int position = 0;
      while (iterator.hasNext()) {
         Object next = iterator.next();
         int nextPosition = position + 1;
         // position turns negative only after int overflow, which is reported as an error.
         if (position < 0) {
            ListFactory.throwIndexOverflow();
            throw null;
         }

         QuizQuestion question = (QuizQuestion) next;
         String newStem = (String) stems.get(position);
         if (newStem != null) {
            String stem = question.stem;
            stem.getClass();
            boolean accepted;
            check: {
               // Reject unchanged stems, odd lengths, leaked answers and any change to the numbers.
               if (!newStem.equals(stem)) {
                  int stemLength = newStem.length();
                  // The length must be 5 to 120 characters inclusive.
                  if (5 <= stemLength && stemLength < 121) {
                     List markers = answerMarkers;
                     scan: {
                        if (!markers.isEmpty()) {
                           Iterator markerIterator = markers.iterator();
                           do {
                              if (!markerIterator.hasNext()) {
                                 break scan;
                              }
                           } while (!StringUtils.contains(newStem, (String) markerIterator.next(), false));
                           accepted = false;
                           break check;
                        }
                     }
                     // Numbers must match in value and order: a stem with 3 then 4 accepts "Tom
                     // has 3 apples and 4 pears" but rejects one naming 4 before 3.
                     accepted = extractNumbers(stem).equals(extractNumbers(newStem));
                  } else {
                     accepted = false;
                  }
               } else {
                  accepted = false;
               }
            }

            if (accepted) {
               ++rewrittenCount;
               // The rewritten copy gets the original id plus rw and keeps every other field.
               String id = question.id + "rw";
               List options = question.options;
               int answerIndex = question.answerIndex;
               String topic = question.topic;
               int difficulty = question.difficulty;
               String template = question.template;
               String subjectTag = question.subjectTag;
               String source = question.source;
               Figure figure = question.figure;
               options.getClass();
               topic.getClass();
               template.getClass();
               subjectTag.getClass();
               source.getClass();
               rewrittenQuestions.add(new QuizQuestion(id, newStem, options, answerIndex, topic, difficulty, template, subjectTag, source, figure));
            } else {
               rewrittenQuestions.add(question);
            }
         } else {
            rewrittenQuestions.add(question);
         }

         position = nextPosition;
      }

      // Kept counts every question not replaced, including ones with no item in the reply.
      return new RewriteResult(rewrittenQuestions, rewrittenCount, questions.size() - rewrittenCount);
   }

   public static final List extractNumbers(String text) {
      text.getClass();
      RegexHolder pattern = numberPattern;
      pattern.getClass();
      if (text.length() < 0) {
         throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + text.length());
      }
      RetryTask matches = new RetryTask(3, pattern, text);
      WrappedIterable iterable = new WrappedIterable(matches);
      FieldSelector mapper = new FieldSelector(3);
      return SequenceUtils.toList(new TransformedCollection(iterable, mapper));
   }

   public static final String buildRewritePrompt(List questions) {
      // Each question becomes one line: its zero-based index followed by its stem.
      List lines = new ArrayList(CollectionUtils.sizeOrDefault(questions));
      int index = 0;

      for(Iterator iterator = questions.iterator(); iterator.hasNext(); ++index) {
         Object next = iterator.next();
         if (index < 0) {
            ListFactory.throwIndexOverflow();
            throw null;
         }

         lines.add(index + ". 题干：" + ((QuizQuestion)next).stem);
      }

      // The instructions require every number to stay, a length limit, no answers, and a reply
      // that is only an object of items holding i and stem, the first shape parseRewrittenItems
      // tries.
      return PromptTemplates.trimIndent("\n你是小学老师，负责把现成的数学题**换个说法**，让它读起来更像生活里的小事。\n下面每道题的算式和答案都已经定好，你只改文字，严禁改题。\n\n硬性要求：\n1. 题干里出现的每一个数字都必须原样保留，顺序不变，一律写成阿拉伯数字（例如\"3\"，不要写成\"三\"）。\n2. 不改变题意，不改变数量关系，不改变最后问的是什么。\n3. 不要提到选项内容，不要写出答案，不要出现\"答案是\"\"所以选\"这类话。\n4. 改写后的题干不超过 45 个汉字，且比原文更口语化（可以加人名、场景、物品）。\n5. 不要输出选项，也不要解释。\n\n只输出一个 JSON 对象，不要 markdown 代码块：\n{\"items\":[{\"i\":0,\"stem\":\"改写后的题干\"}]}\n\n题目：\n" + CollectionUtils.joinToString(lines, "\n", null, null, null, 62) + "\n        ");
   }
}
