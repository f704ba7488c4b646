/*
 * Turns a blog feed, or the app's push-message history, into a Vector of OCVItem records. The feed
 * branch streams a JSON array with Jackson, one token at a time, and fills one OCVItem per
 * top-level object with its text, time, translations, images, colours and buttons, plus a
 * FeatureObject built from button actions. The push branch loads the history as a whole with
 * org.json and keeps only entries whose channel matches a channel the user has registered. Callers
 * use the static parse methods, which build the parser with its delegates and source and start it
 * on the AsyncTask thread pool; parse(String) holds the parsing itself and returns the list.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.norvario.core.base.BaseParser;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.base.coordinators.TransactionCoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.push_2.PushChannelItem;
import com.norvario.core.models.ButtonObject;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances come only from the static parse methods, since the constructor is private, and as an
 * AsyncTask each instance can be executed once.
 */
public class BlogParser extends BaseParser<OCVItem> {
  /**
   * Hands the three optional callbacks and the source straight to BaseParser; the return delegate
   * is typed for the Vector that parse produces.
   */
  private BlogParser(@Nullable Delegate startDelegate, @Nullable Delegate uiProgressDelegate, @Nullable ReturnDelegate<Vector<OCVItem>> returnDelegate, String source) {
    super(startDelegate, uiProgressDelegate, returnDelegate, source);
  }

  @Override
  public Vector<OCVItem> parse(String src) {
    // The push branch, and feed failures caught by the outer try, return this vector, so items
    // added before an exception are kept; the early returns in the feed branch hand back a fresh
    // empty vector instead.
    Vector<OCVItem> result = new Vector<OCVItem>();
    // The literal "push" selects the push-history branch below; any other value is treated as a
    // feed source and passed to getSourceString.
    if(!src.equals("push")) {
      try {

        String data = "";
        // A failure to fetch the feed is logged and yields an empty result before any parsing
        // starts.
        try {
          data = getSourceString(src);
        } catch (Exception er) {
          OCVLog.e("Northwind - Parse Error", "Could not parse blog, there was an error getting the feed");
          return new Vector<OCVItem>();
        }

        // Jackson's streaming parser gives no tree, so the code below tracks its own position:
        // every nextToken call moves forward, and each case has to consume the tokens of its own
        // value.
        JsonFactory f = new JsonFactory();
        JsonParser jp = f.createJsonParser(data); // or URL, Reader, String, byte[]
        JsonToken current = jp.nextToken();
        // Each item, and each button's "action", gets a FeatureObject of its own. An item gets the
        // action of its last button at setFeature.
        FeatureObject tempFeat = new FeatureObject();
        // Empty input gives a null first token and an empty result; a top-level value that is not
        // an array skips the loop and reaches the final return with the result still empty.
        if(current == null) {
          // The JSON did not load
          return new Vector<OCVItem>();
        }
        if (current.equals(JsonToken.START_ARRAY)) {
          // Walks the top-level array; tokens other than an object start are passed over.
          while(true) {
            current = jp.nextToken();
            // If the input ends before the closing bracket, a new empty vector is returned and
            // items already parsed are dropped.
            if(current == null) {
              // The JSON did not load
              return new Vector<OCVItem>();
            }
            // The closing bracket of the top-level array is the normal exit and returns every item
            // collected so far.
            if(current.equals(JsonToken.END_ARRAY)) {
              return result;
            }
            if (current.equals(JsonToken.START_OBJECT)) {
              // A fresh item and FeatureObject for each element, so nothing carries over from the
              // previous object.
              OCVItem tempItem = new OCVItem();
              tempFeat = new FeatureObject();
              // Reads the fields of one element until its END_OBJECT or the end of input. A field
              // name not in the switch leaves its value for the next pass, where a scalar matches
              // none of the checks and is ignored. For example {"foo":1,"title":"A"} reads "foo",
              // then 1 (ignored), then "title" and its value.
              while(true) {
                current = jp.nextToken();
                // An object sitting where a field name is expected is the value of a field the
                // switch below does not know. It is skipped here whole, with any objects nested in
                // it.
                if(current != null && current.equals(JsonToken.START_OBJECT)) {
                  jp.skipChildren(); // Just eat the items in this object
                  current = jp.nextToken(); // Should land on the end object, which is handled in the next condition
                }
                // Running out of input here leaves the loop without adding the partial item; the
                // outer loop then also sees null and returns empty.
                if(current == null) {
                  // The JSON did not load
                  break;
                }
                // Items are added only once their closing brace is reached; an item without button
                // actions still gets the empty FeatureObject made for it at the start of the
                // element.
                if (current.equals(JsonToken.END_OBJECT)) {
                  tempItem.setFeature(tempFeat);
                  result.add(tempItem);
                  break; // Don't keep parsing in this temp item
                }
                if (current.equals(JsonToken.FIELD_NAME)) {
                  // Each case reads its value with nextToken and checks its type. A continue
                  // inside this switch jumps to the top of the element loop, dropping the value
                  // token just read, so a value of the wrong type leaves the field unset: "title":
                  // 5 reads the number, finds it is not a string, and moves on.
                  switch (jp.getCurrentName()) {
                    case "date":
                      current = jp.nextToken();
                      // The date is expected as an object; only its integer "sec" member is used,
                      // and it is passed to setTimebyEpoch.
                      if(current == null || !current.equals(JsonToken.START_OBJECT)) {
                        continue;
                      }
                      // Reads the date object's members up to its END_OBJECT; scalar values of
                      // other members are read on the next pass and ignored. A continue inside
                      // this loop returns here, not to the element loop.
                      while (true) {
                        current = jp.nextToken();
                        if(current == null || current.equals(JsonToken.END_OBJECT)) {
                          break;
                        }
                        if (current.equals(JsonToken.FIELD_NAME)) {
                          switch (jp.getCurrentName()) {
                            case "sec":
                              current = jp.nextToken();
                              if(current == null || !current.equals(JsonToken.VALUE_NUMBER_INT)) {
                                continue;
                              }
                              tempItem.setTimebyEpoch(jp.getLongValue(),false);
                              break;
                          }
                        }
                      }
                      break;
                    case "title":
                      current = jp.nextToken();
                      if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                        continue;
                      }
                      tempItem.setTitle(jp.getText());
                      break;
                    // "content" and "description" both set the description, so whichever comes
                    // later in the object wins.
                    case "content":
                      current = jp.nextToken();
                      if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                        continue;
                      }
                      tempItem.setDescription(jp.getText());
                      break;
                    case "translation":
                      current = jp.nextToken();
                      if(current == null || !current.equals(JsonToken.START_OBJECT)) {
                        continue;
                      }
                      // The two maps are stored on the item only when the translation object's
                      // END_OBJECT is reached; if the input ends first they are discarded.
                      HashMap<String,String> tempTitle = new HashMap<String,String>();
                      HashMap<String,String> tempText = new HashMap<String, String>();
                      while (true) {
                        current = jp.nextToken();
                        if(current == null) {
                          break;
                        }
                        if (current.equals(JsonToken.END_OBJECT)) {
                          tempItem.setLang_title(tempTitle);
                          tempItem.setLang_content(tempText);
                          break; // Don't keep parsing in this subobject
                        }
                        // Only es, it and fr are read, and they are stored under the keys SPA, ITA
                        // and FRE. The value of any other language key is skipped whole.
                        if (current.equals(JsonToken.FIELD_NAME)) {
                          switch (jp.getCurrentName()) {
                            case "es":
                              current = jp.nextToken();
                              if(current == null || !current.equals(JsonToken.START_OBJECT)) {
                                continue;
                              }
                              // Reads "title" and "content" strings until the language object
                              // closes; a continue here restarts this language loop, and members
                              // of other types are passed over.
                              while (true) {
                                current = jp.nextToken();
                                if(current == null || current.equals(JsonToken.END_OBJECT)) {
                                  break;
                                }
                                if (current.equals(JsonToken.FIELD_NAME)) {
                                  switch (jp.getCurrentName()) {
                                    case "title":
                                      current = jp.nextToken();
                                      if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                                        continue;
                                      }
                                      tempTitle.put("SPA", jp.getText());
                                      break;
                                    case "content":
                                      current = jp.nextToken();
                                      if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                                        continue;
                                      }
                                      tempText.put("SPA", jp.getText());
                                      break;
                                  }
                                }
                              }
                              break;

                            case "it":
                              current = jp.nextToken();
                              if(current == null || !current.equals(JsonToken.START_OBJECT)) {
                                continue;
                              }
                              // Same pattern as the Spanish block, filing the strings under ITA.
                              while (true) {
                                current = jp.nextToken();
                                if(current == null || current.equals(JsonToken.END_OBJECT)) {
                                  break;
                                }
                                if (current.equals(JsonToken.FIELD_NAME)) {
                                  switch (jp.getCurrentName()) {
                                    case "title":
                                      current = jp.nextToken();
                                      if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                                        continue;
                                      }
                                      tempTitle.put("ITA", jp.getText());
                                      break;
                                    case "content":
                                      current = jp.nextToken();
                                      if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                                        continue;
                                      }
                                      tempText.put("ITA", jp.getText());
                                      break;
                                  }
                                }
                              }
                              break;
                            case "fr":
                              current = jp.nextToken();
                              if(current == null || !current.equals(JsonToken.START_OBJECT)) {
                                continue;
                              }
                              // Same pattern again, filing the strings under FRE.
                              while (true) {
                                current = jp.nextToken();
                                if(current == null || current.equals(JsonToken.END_OBJECT)) {
                                  break;
                                }
                                if (current.equals(JsonToken.FIELD_NAME)) {
                                  switch (jp.getCurrentName()) {
                                    case "title":
                                      current = jp.nextToken();
                                      if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                                        continue;
                                      }
                                      tempTitle.put("FRE", jp.getText());
                                      break;
                                    case "content":
                                      current = jp.nextToken();
                                      if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                                        continue;
                                      }
                                      tempText.put("FRE", jp.getText());
                                      break;
                                  }
                                }
                              }
                              break;
                            default:
                              // Moves onto the unknown language's value; skipChildren then jumps
                              // past it if it is an object or array and does nothing for a scalar.
                              jp.nextToken();
                              jp.skipChildren();
                              break;
                          }
                        }
                      }
                      break;
                    case "inmateID":
                      current = jp.nextToken();
                      if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                        continue;
                      }
                      tempItem.setInmateID(jp.getText());
                      break;
                    case "link":
                      current = jp.nextToken();
                      if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                        continue;
                      }
                      tempItem.setUrl(jp.getText());
                      break;
                    case "description":
                      current = jp.nextToken();
                      if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                        continue;
                      }
                      tempItem.setDescription(jp.getText());
                      break;
                    case "images":
                      // Expects an array of image objects. Each "large" adds one image URL and
                      // each "small" one thumbnail URL, so the two lists line up only when every
                      // image has both. The outer while stops at the first token that is not an
                      // object start, normally the array's END_ARRAY.
                      current = jp.nextToken();
                      if(!current.equals(JsonToken.START_ARRAY)) {
                        continue;
                      }
                      while(jp.nextToken().equals(JsonToken.START_OBJECT)) {
                        // Reads one image object's members; its END_OBJECT, the first token that
                        // is not a field name, ends it. A continue in this switch restarts this
                        // member loop.
                        while (true) {
                          current = jp.nextToken();
                          if(current == null || !current.equals(JsonToken.FIELD_NAME)) {
                            break;
                          }
                          switch (jp.getCurrentName()) {
                            case "large":
                              current = jp.nextToken();
                              if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                                continue;
                              }
                              tempItem.addImageUrl(jp.getText());
                              break;
                            case "small":
                              current = jp.nextToken();
                              if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                                continue;
                              }
                              tempItem.addThumbUrl(jp.getText());
                              break;
                          }
                        }
                      }
                      break;
                    case "blogID":
                      current = jp.nextToken();
                      if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                        continue;
                      }
                      tempItem.setBlogId(jp.getText());
                      break;
                    case "siteID":
                      current = jp.nextToken();
                      if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                        continue;
                      }
                      tempItem.setSiteID(jp.getText());
                      break;
                    case "agencyID":
                      current = jp.nextToken();
                      if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                        continue;
                      }
                      tempItem.setAgencyID(jp.getText());
                      break;
                    // "extra" carries display colours and buttons; its loop runs to the extra
                    // object's END_OBJECT, and a continue in its switch returns to this loop.
                    case "extra":
                      current = jp.nextToken();
                      if(current == null || !current.equals(JsonToken.START_OBJECT)) {
                        continue;
                      }
                      while (true) {
                        current = jp.nextToken();
                        if(current == null || current.equals(JsonToken.END_OBJECT)) {
                          break;
                        }
                        if (current.equals(JsonToken.FIELD_NAME)) {
                          switch (jp.getCurrentName()) {
                            case "textColor":
                              current = jp.nextToken();
                              if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                                continue;
                              }
                              tempItem.setExtraTextColor(jp.getText());
                              break;
                            case "bgColor":
                              current = jp.nextToken();
                              if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                                continue;
                              }
                              tempItem.setExtraBGColor(jp.getText());
                              break;
                            case "buttons":
                              current = jp.nextToken();
                              // The flag follows whether "buttons" has a value at all: any value,
                              // even an empty array, turns it on, and only the end of input turns
                              // it off.
                              if (current == null) {
                                tempItem.setShowButton(false);
                                break;
                              }
                              tempItem.setShowButton(true);
                              if (current.equals(JsonToken.END_ARRAY)) {
                                break; // There aren't any items in this array.
                              }
                              if (!current.equals(JsonToken.START_ARRAY)) {
                                continue;
                              }
                              // Steps to the first element; an empty array ends here with the flag
                              // still on and no buttons added.
                              current = jp.nextToken();
                              if(current == null || current.equals(JsonToken.END_ARRAY)) {
                                continue;
                              }
                              if (!current.equals(JsonToken.START_OBJECT)) {
                                continue;
                              }

                              // Each button object of the array is read in turn
                              while (current != null && current.equals(JsonToken.START_OBJECT)) {
                                ButtonObject currentButton = new ButtonObject();
                                while (true) {
                                  current = jp.nextToken();
                                  // A button's members run until its END_OBJECT. Title and colours
                                  // take the text of whatever token follows, without checking its
                                  // type.
                                  if(current == null || !current.equals(JsonToken.FIELD_NAME)) {
                                    break;
                                  }
                                  switch (jp.getCurrentName()) {
                                    case "buttonTitle":
                                      tempItem.setShowButton(true);
                                      jp.nextToken();
                                      currentButton.title = jp.getText();
                                      break;
                                    case "buttonTextColor":
                                      jp.nextToken();
                                      currentButton.textColor = jp.getText();
                                      break;
                                    case "buttonBackgroundColor":
                                      jp.nextToken();
                                      currentButton.backgroundColor = jp.getText();
                                      break;
                                    case "action":
                                      // Replacing tempFeat with a new object here, rather than
                                      // editing the previous one, leaves the actions already
                                      // attached to earlier buttons unchanged.
                                      current = jp.nextToken();
                                      if (current == null || !current.equals(JsonToken.START_OBJECT)) {
                                        continue;
                                      }
                                      tempFeat = new FeatureObject();
                                      while (true) {
                                        current = jp.nextToken();
                                        if(current == null || current.equals(JsonToken.END_OBJECT)) {
                                          break;
                                        }
                                        if (current.equals(JsonToken.FIELD_NAME)) {
                                          switch (jp.getCurrentName()) {
                                            // In the action object a wrong-typed value only breaks
                                            // out of this switch, so the action loop carries on
                                            // with the next token.
                                            case "title":
                                              current = jp.nextToken();
                                              if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                                                break;
                                              }
                                              tempFeat.setTitle(jp.getText());
                                              break;
                                            case "type":
                                              current = jp.nextToken();
                                              if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                                                break;
                                              }
                                              tempFeat.setType(jp.getText());
                                              break;
                                            case "url":
                                              current = jp.nextToken();
                                              if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                                                break;
                                              }
                                              tempFeat.setUrl(jp.getText());
                                              break;
                                            case "analyticsID":
                                              current = jp.nextToken();
                                              if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                                                break;
                                              }
                                              tempFeat.setAnalyticsName(jp.getText());
                                              break;
                                          }
                                        }
                                        // The button is linked to the action inside the loop, so
                                        // an empty action object {} breaks out before this line
                                        // and leaves the button's action unset, while an action
                                        // with any member links it.
                                        currentButton.action = tempFeat;
                                      }
                                      break;
                                  }
                                }
                                tempItem.addButton(currentButton);
                                current = jp.nextToken();
                              }

                              break;
                          }
                        }
                      }
                      break;
                    // One token is consumed and discarded, which skips a scalar value.
                    case "creator":
                      jp.nextToken(); // Value is skipped
                      break;
                    // Reads an object such as {"$id":"abc"}; each string value inside sets the ID,
                    // so the last string before END_OBJECT wins, here "abc". A value that is not
                    // an object is consumed and ignored.
                    case "_id":
                      current = jp.nextToken();
                      if(current != null  && current.equals(JsonToken.START_OBJECT)) {
                        while (true) {
                          current = jp.nextToken();
                          if(current == null) {
                            break;
                          }
                          if (current.equals(JsonToken.VALUE_STRING)) {
                            tempItem.setTwitID(jp.getText());
                          }
                          if (current.equals(JsonToken.END_OBJECT)) {
                            break;
                          }
                        }
                      }
                      break;
                    case "custody_status_cd":
                      current = jp.nextToken();
                      if(current == null || !current.equals(JsonToken.VALUE_STRING)) {
                        continue;
                      }
                      tempItem.setCustodyStatus(jp.getText());
                      break;
                    case "status":
                      // Like "creator", one value token is consumed and discarded.
                      jp.nextToken(); // Value is skipped
                      break;
                  }
                }
              }
            }
          }
        }
      }catch (Exception ex)
      {
        // Any parse exception is logged, and the method returns the items completed before it.
        OCVLog.e("Northwind - Parse Error","Blog could not be parsed for following reason\n"+ex.getMessage());
      }
    }
    else
    {
      // The history request carries the hash and time pair from APICoordinator as query parameters
      // along with the app ID.
      Pair src_calc = APICoordinator.getInstance().getHashAndTime();
      String pull_hist = "https://api.northwind.example/apps/push/2/history/" + APICoordinator.getInstance().getAppID()+"?appID="+APICoordinator.getInstance().getAppID()+"&hash="+src_calc.first+"&time="+src_calc.second;
      ArrayList<PushChannelItem> channels = new ArrayList<PushChannelItem>();
      // Registered channels come from TransactionCoordinator's stored "push"/"channels" data; if
      // loading throws, the list stays empty, so no history entry matches and the result is empty.
      try {
        channels  = (ArrayList<PushChannelItem>) TransactionCoordinator.getInstance().load("push", "channels");
      }catch(Exception ex) {
        channels  = new ArrayList<PushChannelItem>();
        OCVLog.d("Northwind - Push","Couldn't get the push channels");
      }

      String data = getSourceString(pull_hist);
      JSONArray jArray = null;
      // The response has to be an object with a "data" array; if it is missing or unparsable the
      // error is logged and the result stays empty.
      try { jArray = new JSONObject(data).getJSONArray("data");
        for(int i=0; i < jArray.length(); i++) {
          // Each entry has its own try, so a bad entry is skipped without stopping the rest.
          try {
            // Get an object to store the new information
            OCVItem newItem = new OCVItem();
            JSONObject jObject = jArray.getJSONObject(i);
            // Pull channel from history
            for (PushChannelItem ci : channels) {
              if (ci.isRegistered() && ci.getChannelName().equalsIgnoreCase(jObject.getString("channelTitle"))) {
                try {
                  // Title joins channel and message, e.g. channelTitle "Alerts" and push "Road
                  // closed" give "[Alerts] Road closed".
                  newItem.setTitle("[" + jObject.getString("channelTitle") + "] " + jObject.getString("push"));
                } catch(Exception ex) {OCVLog.d("Northwind - Parse Error", ex.getMessage());}
                try {
                  newItem.setDescription(jObject.getString("description"));
                } catch(Exception ex) {OCVLog.d("Northwind - Parse Error", ex.getMessage());}
                // Every field below sits in its own try, so a missing field only leaves that field
                // unset while the item is still added.
                HashMap<String,String> tempTitle = new HashMap<String,String>();
                HashMap<String,String> tempText = new HashMap<String, String>();
                try {
                  JSONObject trans = jObject.getJSONObject("translation");
                  // Spanish reads "push" and "description" and gets the same channel prefix as the
                  // main title, while French and Italian read "title" and "content" as they stand.
                  // Each language has its own try, so one missing language does not block the
                  // others; the maps are stored only if a "translation" object exists.
                  try{
                    JSONObject es = trans.getJSONObject("es");
                    tempTitle.put("SPA", "[" + jObject.getString("channelTitle") + "] " + es.getString("push"));
                    tempText.put("SPA", es.getString("description"));
                  }catch(Exception ex) {OCVLog.d("Northwind - Parse Error", ex.getMessage());}
                  try{
                    JSONObject fr = trans.getJSONObject("fr");
                    tempTitle.put("FRE", fr.getString("title"));
                    tempText.put("FRE", fr.getString("content"));
                  }catch(Exception ex) {OCVLog.d("Northwind - Parse Error", ex.getMessage());}
                  try{
                    JSONObject it = trans.getJSONObject("it");
                    tempTitle.put("ITA", it.getString("title"));
                    tempText.put("ITA", it.getString("content"));
                  }catch(Exception ex) {OCVLog.d("Northwind - Parse Error", ex.getMessage());}
                  newItem.setLang_title(tempTitle);
                  newItem.setLang_content(tempText);
                } catch(Exception ex) {OCVLog.d("Northwind - Parse Error", ex.getMessage());}

                try {
                  // The epoch is read with getLong, which also accepts a number given as a string.
                  newItem.setTimebyEpoch(jObject.getLong("epoch"),false);
                } catch(Exception ex) {OCVLog.d("Northwind - Parse Error", ex.getMessage());}
                try {
                  // The ID comes from the "$id" member of the "_id" object.
                  newItem.setTwitID(jObject.getJSONObject("_id").getString("$id"));
                } catch(Exception ex) {OCVLog.d("Northwind - Parse Error", ex.getMessage());}
                try {
                  // Each image object needs both "large" and "small"; a missing one throws and
                  // ends the images loop, keeping the URLs already added.
                  JSONArray imgs = jObject.getJSONArray("images");
                  for (int j = 0; j < imgs.length(); j++) {
                    JSONObject image = imgs.getJSONObject(j);
                    newItem.addImageUrl(image.getString("large"));
                    newItem.addThumbUrl(image.getString("small"));
                  }
                } catch(Exception ex) {OCVLog.d("Northwind - Parse Error", ex.getMessage());}
                result.add(newItem);
              }
            }
          } catch(Exception ex) {OCVLog.d("Northwind - Parse Error", ex.getMessage());}
        }
      }catch(Exception ex) {OCVLog.d("Northwind - Parse Error", ex.getMessage());}
    }
    // Both branches end here unless the feed branch returned earlier.
    return result;
  }

  /**
   * Runs a new parser on AsyncTask.THREAD_POOL_EXECUTOR instead of the default serial executor, so
   * separate parses can overlap; the start and progress delegates may be null.
   */
  public static void parse(@Nullable Delegate uiStart,
                           @Nullable Delegate progressDelegate,
                           @NonNull ReturnDelegate<Vector<OCVItem>> uiEndDelegate,
                           String source) {
    BlogParser p = new BlogParser(uiStart,progressDelegate,uiEndDelegate,source);
    p.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Shorthand for the method above with no start or progress delegates.
   */
  public static void parse(@NonNull ReturnDelegate<Vector<OCVItem>> uiEndDelegate,
                           String source) {
    BlogParser p = new BlogParser(null,null,uiEndDelegate,source);
    p.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

}
