/*
 * Walks the pages of one XML document taken from a SessionStore item. The first advance loads and
 * parses the item and moves to page 1 under the configured path. Each later advance moves to the
 * next numbered page, and a failed move marks the cursor exhausted. valueFor reads the current
 * page by matching attribute names, by moving to a named node and reading its text, or both, as
 * the mode selects.
 */
package MivoVel;

class SearchPageCursor implements ResultCursor {
      static final int MODE_BOTH = 0;
      static final int MODE_PRIMARY = 1;
      static final int MODE_SECONDARY = 2;
      private SessionStore dataSource;
      private int index;
      private ConnectionConfig session;
      private String path;
      private int mode;
      private XmlNodeReader xmlReader;
      private boolean started;
      private int pageIndex;
      private boolean exhausted;

      public SearchPageCursor(SessionStore dataSource, int index, ConnectionConfig session)
         throws Exception {
         this.dataSource = dataSource;
         this.index = index;
         this.path = ConfigAccessor.getPath(session);
         this.session = session;
         this.mode = ConfigAccessor.getMode(session);
         if (StringUtils.isNullOrEmpty(this.path)) {
            this.path = "/*/*";
         }

      }

      @Override
      public void reset(boolean clearAll) throws Exception {
         // reset(true) drops the parsed document so the next advance reloads it. reset(false)
         // keeps it and only rewinds the page counter, so the next advance takes the nextPage
         // branch back to page 1.
         if (clearAll) {
            this.xmlReader = null;
            this.started = false;
         }

         this.pageIndex = 0;
         this.exhausted = false;
      }

      @Override
      public boolean canRewind() throws Exception {
         return false;
      }

      @Override
      public boolean advance() throws Exception {
         if (!this.started) {
            this.openSession();
            // False when the index is negative or the item is null or empty, since no reader is
            // created then.
            return this.xmlReader != null && !this.exhausted;
         } else {
            this.nextPage();
            return !this.exhausted;
         }
      }

      @Override
      public String valueFor(String name) throws Exception {
         if (this.xmlReader == null) {
            return null;
         } else {
            String result = null;
            if (!this.exhausted) {
               if (this.isXmlMode()) {
                  result = this.findInXml(name);
               }

               // In mode 0 the node lookup runs only when no attribute matched or the matched
               // value was empty.
               if (StringUtils.isNullOrEmpty(result) && this.isSecondaryMode()) {
                  result = this.readWithFallback(name);
               }
            }

            return result;
         }
      }

      @Override
      public ResolvedValue resolve(ResolveRequest request) {
         return this.session.resolve(request);
      }

      @Override
      public boolean matches(ConnectionConfig other) {
         // Compares by identity, so an equal but separate config does not match.
         return this.session == other;
      }

      private boolean isXmlMode() {
         return this.mode == 1 || this.mode == 0;
      }

      private boolean isSecondaryMode() {
         return this.mode == 2 || this.mode == 0;
      }

      private String findInXml(String name) {
         for(int i = 0; i < this.xmlReader.getAttributeCount(); ++i) {
            if (StringUtils.matchesName(name, this.xmlReader.getAttributeName(i))) {
               return this.xmlReader.getAttributeValue(i);
            }
         }

         return null;
      }

      private String readWithFallback(String name) {
         String saved = this.xmlReader.getCurrentPath();

         String text;
         try {
            // A failed move or read gives null rather than an exception; the finally block still
            // moves back.
            this.xmlReader.moveTo(name);
            text = this.xmlReader.getText();
         } catch (Exception e) {
            return null;
         } finally {
            // return the reader to the current page after the lookup
            this.xmlReader.moveTo(this.pageKey(saved, this.pageIndex));
         }

         return text;
      }

      private void openSession() throws Exception {
         this.started = true;
         if (this.index >= 0) {
            this.pageIndex = 0;
            this.exhausted = false;
            String content = (String)this.dataSource.getItem(this.index);
            if (!StringUtils.isNullOrEmpty(content)) {
               this.xmlReader = new XmlNodeReader();
               this.xmlReader.setLoadTree(true);
               this.xmlReader.load(content);
               this.xmlReader.parse();
               this.nextPage();
            }
         }
      }

      private String pageKey(String base, int page) {
         return base + "[" + page + "]";
      }

      private void nextPage() {
         // Pages are numbered from 1 because the counter rises before the move.
         ++this.pageIndex;

         try {
            this.xmlReader.moveTo(this.pageKey(this.path, this.pageIndex));
         } catch (Exception e) {
            this.exhausted = true;
         }

      }
   }
