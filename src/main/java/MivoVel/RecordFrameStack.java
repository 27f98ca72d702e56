/*
 * Keeps a stack of item frames for name lookup. beginFrame only counts a pending frame, and a list
 * is created when the first item arrives, so frames opened and closed with no items cost nothing.
 */
package MivoVel;

import java.util.ArrayList;
import java.util.List;

class RecordFrameStack {
      private List<List<NamedItem>> frames = new ArrayList();
      private List<NamedItem> current;
      /**
       * Frames opened since the last add; add turns all but one of them into null placeholders, so
       * two opens and then add give [null, items].
       */
      private int depth = 0;

      public List<NamedItem> getCurrent() {
         return this.current;
      }

      public void reset() {
         this.frames.clear();
         this.current = null;
         this.depth = 0;
      }

      public void add(NamedItem item) {
         if (this.current == null) {
            if (this.depth > 0) {
               // empty placeholders for the frames that were opened without items
               int i;
               for (i = 0; i < this.depth - 1; ++i) {
                  this.frames.add(null);
               }

               this.depth = 0;
            } else if (!this.frames.isEmpty() && this.frames.get(this.frames.size() - 1) == null) {
               this.frames.remove(this.frames.size() - 1);
            }

            this.current = new ArrayList();
            this.frames.add(this.current);
         }

         this.current.add(item);
      }

      public void beginFrame() {
         this.current = null;
         ++this.depth;
      }

      public void endFrame() {
         boolean commit = false;
         if (this.depth > 0) {
            --this.depth;
            if (this.depth != 0) {
               return;
            }

            commit = true;
         }

         int size = this.frames.size();
         // A frame that received items is popped; one that never got items only lowered the depth
         // count above.
         if (!commit && size > 0) {
            --size;
            this.frames.remove(size);
         }

         // current may become a null placeholder, which the next add replaces with a new list.
         this.current = size > 0 ? (List)this.frames.get(size - 1) : null;
      }

      public NamedItem findByName(String name) {
         if (name == null) {
            name = "";
         }

         // Scans from the newest frame back and, within a frame, in insertion order, so the
         // innermost match wins.
         for(int i = this.frames.size() - 1; i >= 0; --i) {
            List<NamedItem> frame = (List)this.frames.get(i);
            if (frame != null) {
               for(int j = 0; j < frame.size(); ++j) {
                  NamedItem item = (NamedItem)frame.get(j);
                  if (name.equals(item.getName())) {
                     return item;
                  }
               }
            }
         }

         return null;
      }
   }
