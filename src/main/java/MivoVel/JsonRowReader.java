package MivoVel;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is responsible for parsing Json either as a full response 
 * or as a stream of records/row objects.
 */
public class JsonRowReader  extends StreamHandlerBase implements JsonEventHandler, CharStreamListener
{

	/**
	 * This is the default attribute name to use 
	 * when setColumnNameAttr is not set.
	 */
	static public String COLUMN_NAME_ATTR = "columnname";
	
	/**
	 * Indicates there are currently no named columns.
	 */
	static public int COLUMN_MODE_NONE = 0;
	

	/**
	 * Indicates names columns are present for columns.
	 */
	static public int COLUMN_MODE_NAMED = 1;

	
	/**
	 * The column names, either supplied or collected from the data.
	 */
	protected Vector<String> columnNames = new Vector<String>();
	/**
	 * Path of the repeating row element. When it is empty, column names must be supplied before
	 * configureParser.
	 */
	protected String repeatElement = null;
	
	protected String rowElement = null;
	protected String rowPath = null;
	protected String columnPath = null;

	protected Hashtable columnMap = null;
	protected Hashtable valueMap = null;
	

	/**
	 * The name of the attribute holding the column names, when using
	 * RowElement.
	 */
	private String columnNameAttr = COLUMN_NAME_ATTR;
	
	
	private String columnPrefix = null;


	/**
	 * The format to use for the reader.
	 */
	protected int inputFormat = 0; 
	
	/**
	 * The current row object.
	 */
	protected ValueStack rowStack = new ValueStack();	
	
	/**
	 * The current column object.
	 */
	protected ValueStack columnStack = new ValueStack();
	
	/**
	 * The current value for the column.
	 */
	protected String currentText = null;

	
	/**
	 * controls the state when children keys are not set.
	 */
	private NestingTracker nestingState = new NestingTracker();

	private String pendingText = null;

     /**
 	 * The active text buffer for the current parse.
	 */
	protected StringBuilder textBuffer = new StringBuilder(1024);
	
	/**
	 * This stack holds the current length.
	 */
	private IntStack textLengthStack = new IntStack(64);
	
	
	protected boolean hasColumnMap = false;
	protected boolean hasValueMap = false;
	
	/**
	 * The current column mode.
	 */
	private int columnMode = COLUMN_MODE_NONE; // 0 = unset, 1 = named
	
	/**
	 * Names provided from the start, or were sent for the first row
	 */
	boolean namesFromVector = false;

	/**
	 * -1 before the first column of a row; reset to -1 whenever the column stack closes.
	 */
	int columnIndex = -1;
	
	/**
	 * Parser depth of the row container; it bounds how many null fillers onEndElement adds for
	 * missed columns.
	 */
	int rowDepth = 0;
	
	/**
	 * Set by setRowPath when the path holds a wildcard after its first character.
	 */
	boolean nestedPath = false;

	/**
	 * Maps each seen path to rowPath; only matching paths are cached.
	 */
	protected Hashtable pathCache = new Hashtable();
	
	
	protected boolean arrayClosed = false;
	protected ConnectionContext context;
	
	//json state.
	protected JsonTokenizer jsonParser;
	protected RowHandler handler;
	
	//whether the current start token opened an object or an array.
	protected boolean inObject = false;
	protected boolean inArray = false;	
	
	/**
	 * The context is required because every record is created and submitted through it.
	 */
	public JsonRowReader(ConnectionContext context) throws ConnectorException
	{
		if(context == null)
		{
			throw new ConnectorException("JsonStreamRow", "The context must be specified for JsonStreamRow to create items.");
		}
		this.context = context;		
	}


	/**
	 * configureParser creates the tokenizer that feedString uses, so it must run first.
	 */
	public void parseDocument(String json) throws ConnectorException
	{
		this.configureParser();		
		this.feedString(json);
		this.finishParse();		
	}
	
	
	/**
	 * Throws when neither repeatElement nor column names are set. rowElement defaults to
	 * repeatElement, and rowPath defaults to "/json".
	 */
	public void configureParser() throws ConnectorException
	{		
		this.jsonParser = new JsonTokenizer(this);
		
		this.jsonParser.setStrict(false);		
		this.jsonParser.config("CacheContent=False");
		this.jsonParser.config("TrackNameStackIndexes=True");
		this.jsonParser.config("FireEndElementBeforeStackUpdate=True");		
		this.jsonParser.config("Charset=" + this.charset);
		this.jsonParser.config("InputFormat=" + this.inputFormat) ;
				
		//in the event repeat element is not set, use the default json path.
		if(StringUtils.isNullOrEmpty(this.repeatElement))
		{
			//make sure the child element list is set if repeatElement is not
			if(this.columnNames.size() == 0)
			{
				throw new ConnectorException("JsonStreamRow", "Either a ColumnRepeatElement or the Column Name Vector must be specified.");
			}
		}
		else if(StringUtils.isNullOrEmpty(this.rowElement))
		{
			this.rowElement = this.repeatElement;
		}
		if(StringUtils.isNullOrEmpty(rowPath)) {
		  rowPath = "/json";
		}

		this.rowStack.reset();
		this.columnStack.reset();		
			
		// With preset names, namesFromVector short-circuits every repeatElement comparison, so
		// repeatElement may stay null.
		if(this.columnNames.size() > 0)
			this.namesFromVector = true;

		this.jsonParser.config("FireEventsOnBrackets=True");

		// Recomputed here because columnMap may have been assigned without setColumnMap.
		this.hasColumnMap = (this.columnMap != null && this.columnMap.size() > 0);
	}
	
	
	public void feedString(String json) throws ConnectorException
	{	
		this.reset();
		this.begin();		
		
		this.jsonParser.setInput(json);
		try {
		  this.jsonParser.parse();
		} catch (Exception ex) {
		  // Parser errors mentioning "Invalid JSON" get a clearer message; every other error is
		  // wrapped with code "500".
		  if(StringUtils.getMessage(ex).contains("Invalid JSON")) {
		    throw ErrorFactory.createException("500", "{0} Expected json, but could not parse the response.",
		                                new Object[] { StringUtils.getMessage(ex)});
		  }
		  throw new ConnectorException("500", StringUtils.getMessage(ex));
		}
	}

	
	public void feedRange(char[] json, int offset, int count) throws ConnectorException
	{	
		this.reset();
		this.begin();		

		try {
		  this.jsonParser.parseChars(json, offset, count);
		} catch (Exception ex) {
		  if(StringUtils.getMessage(ex).contains("Invalid JSON")) {
		    throw ErrorFactory.createException("500", "{0} Expected json, but could not parse the response.",
		                                new Object[] { StringUtils.getMessage(ex)});
		  }
		  throw new ConnectorException("500", StringUtils.getMessage(ex));
		}
	}

	
	public void finishParse() throws ConnectorException
	{				
		//flush any incomplete rows/columns.
		this.columnStack.reset();		
		this.reset();
	}
	
	
	public void setHandler(RowHandler handler)
	{
		this.handler = handler;
	}


	public void setRepeatElement(String name)
	{		
		repeatElement = normalizePath( name);
	}

	public void setRowElement(String name)
	{		
		rowElement = normalizePath(name);
	}

	public void setColumnNameAttr(String name)
	{
		this.columnNameAttr = name;
	}
	
	
	public void setColumnPrefix(String name)
	{
		this.columnPrefix = name;
	}

	public void setValueMap(Hashtable valueMap) throws ConnectorException
	{
		this.valueMap = valueMap;
		this.hasValueMap = (this.valueMap == null || this.valueMap.size() <= 0) ? false : true;		
		
	}

	public void setColumnNames(Vector<String> childKeys)
	{
		this.columnNames = childKeys;
		if(this.columnNames != null && this.columnNames.size() > 0)
			this.namesFromVector = true;
	}


	public void setRowPath(String path)
	{
		rowPath = normalizePath(path);
		// A wildcard after the first character makes this a column path. rowPath is then cut just
		// after its last WILDCARD.
		if (rowPath.indexOf( WILDCARD) > 0) {
			// This is a column path
			setColumnPath( rowPath);
			rowPath = rowPath.substring( 0, rowPath.lastIndexOf( WILDCARD) + 1);
			nestedPath = true;
		} else {
			nestedPath = false;
		}
	}

	public void setColumnPath(String path)
	{
		columnPath = normalizePath(path);
	}
		
	
	public void setColumnMap(Hashtable columnMap) throws ConnectorException
	{		
		// The normalized map is stored, but hasColumnMap tests the argument; a null or empty map
		// gives false.
		this.columnMap = normalizeMap(columnMap, lowerCaseNames);
		this.hasColumnMap = (columnMap == null || columnMap.size() <= 0) ? false : true;
	}

	
	public void setBooleanValue(boolean value)
	{		
		this.columnStack.setBooleanValue(value);
	}
	
	public void setIntValue(int value)
	{		
		this.columnStack.setIntValue(value);
	}
	
	
	public void setStringValue(String value)
	{		
		this.columnStack.setStringValue(value);	
	}
	
	public void setNumberValue(int value) 
	{
		this.columnStack.setNumberValue( value);
	}
	
	public void setIndexValue(int value)
	{		
		columnStack.setIndexValue( value);
	}
	
	
	public void setCharValue(char value) 
	{
		columnStack.setCharValue( value);
	}
	
	
	public void setTextValue(String value)
	{		
		this.columnStack.setTextValue(value);
	}
	
	public void setArrayFlag(boolean isArray)
	{		
		this.nestingState.setArrayFlag(isArray);
	}
	
	/**
	 * This sets the type of input to use when processing the data.  The 
	 * default format is standard JSON; "ldjson", "ndjson", "jsonl" or 
	 * "jsonlines" select line-delimited JSON.
	 */
	public void setInputFormat(String inputFormat)
	{
		// inputFormat must not be null; any unlisted value selects standard JSON.
		if(inputFormat.equalsIgnoreCase("ldjson")
			|| inputFormat.equalsIgnoreCase("ndjson")
			|| inputFormat.equalsIgnoreCase("jsonl")
			|| inputFormat.equalsIgnoreCase("jsonlines"))
		{
			this.inputFormat = this.ldjsonFormat;
		}
		else
		{
			this.inputFormat = this.jsonFormat;
		}
	}
	
	/////////////////////////////////////////////////////////
	//
	//		Section: JsonHandler implementation
	//
	/////////////////////////////////////////////////////////
	
	@Override
	public void onValue(String value)
	{
     // Stop processing once an error has been recorded.
    if (this.error != null) return;

   // The first error is stored in this.error, and every handler then returns early, so later
   // events are ignored.
   try
   {
     // Token type 5 is a null value.
     if (this.jsonParser.getTokenType() == 5)
     {
       // PropertyValue with null value
    	  this.currentText = null;
     }
     else if (this.jsonParser.getTokenType() == 2)
     {
				// Unescape JSON string values
				this.currentText = StringUtils.unescapeJson(value, true); 
     }
     else
     {
				this.currentText = value;
     }
     // If nested, we need the text later(ValuesOnly).
     if (!this.nestingState.getArrayFlag())
       this.pendingText = value;
     this.arrayClosed = false;
   }
	   catch (Exception ex)
	   {
		  this.error = ex;
	   }
   }
   

	@Override
	public void onEvent(int event, String name)
	{
		// Do nothing.
	}

	
	@Override
	public void onComment(String value)
	{
     //Do nothing.
	}


	@Override
	public void onCData(String value)
	{
     //Do nothing.
	}
	
	@Override
	public void onStartDocument()
	{
		//do nothing.
	}
	
	@Override
	public void onEndDocument()
	{
		//do nothing.
	}

	
	@Override
	public void onStartElement(String name)
	{		
		// Stop processing once an error has been recorded.
		if (this.error != null)	return;
		
		this.arrayClosed = false;
		
		try
		{
			//initial matching brackets
			this.inObject = false;
			this.inArray = false;
			
			// "{" and "[" arrive as names because FireEventsOnBrackets is on. Only other names
			// extend the path buffer, and popText in onEndElement undoes them.
			if(name.equals("{"))
			{
				this.inObject = true;
			}
			else if(name.equals("["))
			{
				this.inArray = true;
			}
			else
			{
				this.appendText("/" + name);
			}
			
			//If it is an object or array and we are not currently in a captured property
			if(this.inObject || this.inArray)
			{
				//if we are in a row, but not a column... or are processing a flat file, then we need to flush the cache each time.
				if(!this.rowStack.isOpen() && !this.namesFromVector)
				{
					this.flushRows();
				}
				else if(!this.columnStack.isOpen())
				{
					this.flushColumns();
				}
			
				String path = this.textBuffer.toString();
				
				//determine if the row or a column
				if(!this.namesFromVector && this.repeatElement.equals(path))
				{					
					this.rowStack.open(path);
				}
				else
				{
					//Make sure we have a match just
					//in case we are embedded within something else.
					// so we need to truncate the path to the repeat path, in the event
					// we have a path different from the repeatpath.
					if(this.nestedPath)
					{
						path = resolveRowPath(path);
					}
					
					if(this.rowPath.equals(path))
					{
						this.columnStack.open(path);
						// Depth minus one, and one more for an object.
						rowDepth = jsonParser.getDepth() - 1;
						if(inObject) {
						  rowDepth--;
						}
						if( nestingState.getArrayFlag()) {
						  // In array mode, each new row advances columnIndex.
						  if( isRowStart( jsonParser, jsonParser.getDepth() - 1)) {
						    nestingState.markRow( path);
						    columnIndex++;
						  }
						}
						//columns are always tracked as COLUMN_MODE_NAMED
						if(!this.namesFromVector)
						{
							this.columnMode = COLUMN_MODE_NAMED;
						}
					}
				}
				// Marks an array opened inside an open column, so onEndElement can drop a pending
				// entry that turns out not to be a row.
				if (inArray == true && columnStack.isOpen())
				{
					arrayClosed = true;
				}
				if(!this.nestingState.getArrayFlag())
				{
					//in the event the start is an object or array and
					//the last child property is an array, we need to start increment the counters.
					if(this.inArray)
					{
						//The top level node in jsonpath syntax
						//would be identified as the root "/",
						//since rowPath may not match
						//we need to increment to track the array row
						//Since an array handles 1 value per row.
						this.nestingState.enterArray(
							this.jsonParser.getNameAt(this.jsonParser.getDepth() - 2));
					}					
					else if(inObject)
					{
						//if we are ignoring the whole object, then we 
						//need to track the stack.
						this.nestingState.enterObject(
							this.jsonParser.getNameAt(this.jsonParser.getDepth() - 2));
					}
				}
			}
			// Cleared so that a previous value is never emitted under the new path.
			this.currentText = null;
		}
		catch(Exception ex)
		{
		    this.error = ex;
		}
	}
	
	
	@Override
	public void onEndElement(String name)
	{
     // Stop processing once an error has been recorded.
    if (this.error != null) return;

    boolean isList = false;
    // Level 0 is the outermost; ending it flushes pending columns.
    int pathLevel = this.jsonParser.getDepth() - 1;
    try
    {
      //outside of a value array, flush the entire value set.
      if(!this.nestingState.getArrayFlag())
      {
        //if we are no longer in an object flush the count,
        //otherwise, save the current name.
        if(name.equals("]"))
        {
          //decrement array index.
          this.nestingState.exitArray();
          // Once nesting is complete, the collected value is emitted and path handling is skipped.
          if(this.nestingState.isComplete())
          {
            this.emitValue(this.nestingState.getPath(), this.nestingState.getValue());

            //we are outside the array, so wipe out the current state.
            this.nestingState.reset();
            return;
          }
        }
        else if(name.equals("}"))
        {
          this.nestingState.exitObject();
          if(this.nestingState.isComplete())
          {
            this.emitValue(this.nestingState.getPath(), this.nestingState.getValue());

            //we are outside the object, so wipe out the current state.
            this.nestingState.reset();
            return;
          }
        }
        //record the value unless this is a named object or array start.
        else if((StringUtils.isNullOrEmpty(name)
                || (this.jsonParser.getTokenType() != 0 && this.jsonParser.getTokenType() != 1))
                && !this.nestingState.isComplete())
        {
          this.nestingState.addValue(name, pendingText);
        }
      }// end !nestingState.getArrayFlag()
    }
    catch(Exception ex)
    {
      this.error = ex;
    }
	finally
    {
		//ok, end of the path
		this.pendingText = null;
    }

      String path = this.textBuffer.toString();
              
      if(!name.equals("}")
              && !name.equals("]")
              && pathLevel != 0)
      {
        // An empty name is an array element, which is treated as a list value.
        if(StringUtils.isNullOrEmpty(name))
        {
          isList = true;
          if(this.rowStack.isOpen()
                  && path.equals(this.rowStack.getPath()))
          {
            try
            {
              // Each element at the row path closes, flushes and reopens the row stack, so every
              // element becomes its own record.
              this.rowStack.close();
              this.flushRows();
              this.rowStack.open(path);
            }
            catch(Exception ex)
            {
              this.error = ex;
            }
          }
          else if(this.columnStack.isOpen()) {
            columnIndex++;
          }
        }
        else if(this.columnStack.isOpen() && !StringUtils.isNullOrEmpty(columnPath)) {
        	if(nestedPath && StringUtils.matchesPath(columnPath, path)) {
        		// If nestedPath, then the path should also begin with columnPath.
        		columnIndex++;
        	}
        	else {
        		// Ends outside columnPath pop the path and emit nothing.
        		if(!columnPath.equals(path)) {
        			// we are not in a column path
        			popText();
        			return;
        		}
        		columnIndex++;
        	}
        }
      	if(!namesFromVector 
            && isList == false 
            && path.equals(this.repeatElement))
        {
          if(this.rowStack.isOpen() ||  this.columnNames.size() > 0)
          {
            this.namesFromVector = true;
          }
          else
          {
            // Reached without names, repeatElement moves up to its parent, e.g. "/json/items/name"
            // becomes "/json/items".
            this.repeatElement = this.repeatElement.substring(0,
                    this.repeatElement.lastIndexOf('/'));
            this.rowStack.open(this.repeatElement);			
          }
        }

        // Ends with token types 0 or 1 that are not list values only pop the path.
        if(isList == false
                && (this.jsonParser.getTokenType() == 1
                || this.jsonParser.getTokenType() == 0))
        {
          popText();
          return;
        }

        //ok what to track now?
        try
        {
          if(this.emitCurrentValue())
          {
            if(!this.nestingState.getArrayFlag())
            {
              this.nestingState.reset();
            }
          }
        }
        catch(Exception ex)
        {
          this.error = ex;
        }

        //reset value.
        this.currentText = null;

        // A list value inside "[" keeps the path for the next element.
        if(isList
                && this.jsonParser.getNameAt(pathLevel).equals("["))
        {
          //a list value inside an array keeps the path.
          return;
        }
        popText();
        return;
      }// END NOT } or ]

      try
      {
        if(this.rowStack.isOpen() && path.equals(this.rowStack.getPath()))
        {
          this.rowStack.close();
          this.flushRows();

          //if this the repeat element or are	
          //processing nodes from the vector set?
          if(StringUtils.isNullOrEmpty(this.rowElement)
                  || this.rowElement.equals(this.repeatElement))
          {
            this.namesFromVector = true;
          }
        }
        else if(this.columnStack.isOpen() &&
        		 ((nestedPath  	
        				&& StringUtils.matchesPath(this.columnStack.getPath(),
        						path+"/"+WILDCARD)) 
        		 ||	this.columnStack.getPath().equals(path)))
        {
          //we have hit the end of our closing object
          //array processing.
          if(!StringUtils.isNullOrEmpty(this.columnPath) &&
        		  name.equals("}")) {
        	  // fill the buffer with a null value for a missed column
        	  if(columnIndex < this.jsonParser.getElementCount(rowDepth)) {
        		  columnIndex++;
        		  this.emitValue(columnPath, null);
        	  }
          } else {
	          this.columnStack.close();
	          // Restarts column numbering for the next row.
	          columnIndex = -1;
	          //if we ended the array and we are dealing with
	          //a column record AND the current level does not represent a row
	          //pop it off, as our child was not a row.
	          if(this.arrayClosed && !this.columnStack.isOpen()
	                  && this.columnStack.hasPending()
	                  && !representsRow(jsonParser, pathLevel))
	          {
	            this.columnStack.popEntry();
	          }
          }
        }
        else if(this.rowStack.hasPending())
        {
          this.flushRows();
        }
        this.arrayClosed = false;
        
        if (pathLevel == 0) 
        {
        	// We're at the end of the hierarchy
        	flushColumns();
        	popText();
        }
      }
      catch(Exception ex)
      {
        this.error = ex;
      }
  }
 

	////////////////////////////////////
	//  Textbuffer section
	////////////////////////////////////
	
	
	/**
     * Emits the current text for the current path.
     */
    protected boolean emitCurrentValue() throws ConnectorException
    {        
		String path = this.textBuffer.toString();

		//check for row element.
		return emitValue(path, this.currentText);
    }


    /**
     * Precedence is an open row stack, then the column map, then an open column stack. Returns
     * false when none applies, and the caller then keeps its nesting state.
     */
    protected boolean emitValue(String path, String text) throws ConnectorException  {
      if(this.rowStack.isOpen()) 
      {			
    	  // At rowElement, currentText becomes a column name. It is first mapped through valueMap,
    	  // or otherwise prefixed: prefix "x" and value "id" give "x:id".
    	  if (this.rowElement.equals(path)) {
    			String value = this.currentText;
    			if(this.hasValueMap && valueMap.containsKey(value))
    			{
    				value = (String)this.valueMap.get(value);
    			}
    			else if(!StringUtils.isNullOrEmpty(this.columnPrefix))
    			{
    				value = this.columnPrefix + ":" + value;
    			}

    			this.columnNames.add(value);
    			this.rowStack.addNamed(path, 
    					this.columnNameAttr, value);
    			return true;
    	  }
    	  this.rowStack.add(path, 
    			  text);      
    	  return true;
      }
      else if(this.hasColumnMap && this.columnMap.containsKey(path))
      {
    	  this.columnStack.addNamed(path, 
        	(String)this.columnMap.get(path), text);	
    	  return true;
      }
      else if(this.columnStack.isOpen()
               && (this.nestingState.getArrayFlag() 
                  || this.nestingState.isComplete()))
      {
        if(!this.namesFromVector)
        {
    	  // Without preset names, the key is the path plus the index, e.g. "/json/a[0]".
    	  this.columnStack.add(path + "[" + columnIndex + "]", 
             text);     	  
        }
        else if(columnIndex < 0 || columnIndex >= columnNames.size())
        {
          // With preset names, the index must fall inside columnNames.
          throw new ConnectorException("JsonStreamRow",
              "Invalid column index (" + columnIndex + ") for the identified columns (size = " + columnNames.size() + ").");
        }
        else {
          if(nestedPath && !StringUtils.isNullOrEmpty(columnPath) ) {
        	  this.columnStack.addNamed(columnPath + "[" + columnIndex + "]", columnNames.get(columnIndex),
                  text);     	  
          } else {
			this.columnStack.addNamed(path + "[" + columnIndex + "]", columnNames.get(columnIndex),
					text);     	  
          }
        }
        return true;
      }
	  return false;
    }
    
    
    
	/**
	 * Each push records the prior length so that popText restores it exactly; calls must stay
	 * balanced.
	 */
	protected void appendText(String text)
	{
		this.textLengthStack.push(this.textBuffer.length());
		this.textBuffer.append(text);
	}


	protected void popText()
	{
		this.textBuffer.setLength(this.textLengthStack.pop());
	}


	///////////////////
	//  Support
	///////////////////
	
	/**
	 * Dumps the any pending rows to the row handler/output.
	 */
	private void flushRows() throws ConnectorException
	{		
		// One record per pending entry, passed to the handler when one is set and otherwise
		// submitted directly.
		while (this.rowStack.hasPending())
		{
			ConfigSource cfg = this.context.createRecord();
			
			cfg.setComplete(true);
			cfg.setEntry(this.rowStack.popEntry());
			cfg.setValues(this.rowStack.getValues());
			
			if (this.handler == null)
			{
				this.context.submitRecord();
			}
			else
			{
				this.handler.handleRow(this.context);					
			}
		}
	}

	
	/**
	 * Dumps the any pending columns to the row handler/output.
	 */
	private void flushColumns() throws ConnectorException
	{		
		// Column records are emitted only once names are known.
		if(!this.namesFromVector) return;
		
		while (this.columnStack.hasPending())
		{
			ConfigSource cfg = this.context.createRecord();
		
			cfg.setComplete(true);
			cfg.setEntry(this.columnStack.popEntry());


			//if we are in named mode, index the names from the vector 
			//and, when present, from the column map.
			if(this.columnMode == COLUMN_MODE_NAMED)
			{
				//first, create the base list.
				HashMap<String, Integer> pathIndexMap = new HashMap<String, Integer>();
				
				for(int i = 0; i < this.columnNames.size(); i++)
				{
					// For duplicate names, the later index wins.
					pathIndexMap.put(this.columnNames.get(i), i);
				}	
						
				// Mapped names are indexed only when the values hold more fields than there are
				// names.
				if(this.hasColumnMap
						&& this.columnStack.getValues().size() > this.columnNames.size())
				{
					//the columnstack will contain all fields already.
					Enumeration<Object> keys = this.columnMap.keys();
					while(keys.hasMoreElements())
					{
						String key = (String)keys.nextElement();
						
						//flatten the json, so the key will be lower.
						if(lowerCaseNames)
						{
							key = ((String)this.columnMap.get(key)).toLowerCase();
						}
						else
						{
							key = (String)this.columnMap.get(key);
						}
						
						if(this.columnStack.getValues().containsKey(key))
						{
							pathIndexMap.put(key, (Integer)this.columnStack.getValues().get(key));
						}
					}
				}
				cfg.setColumnIndexes(pathIndexMap);		
				this.columnStack.setColumnIndexes(pathIndexMap);		
			}//end if we are in COLUMN_MODE_NAMED

			cfg.setValues(this.columnStack.getValues());

			if(this.handler == null)
			{
				this.context.submitRecord();
			}
			else
			{
				this.handler.handleColumns(this.context);
			}
		}
	}

	/**
	 * Returns "" when the path does not match rowPath.
	 */
	private String resolveRowPath(String path) throws Exception {
		String result = null;
		if(this.pathCache.containsKey(path)) {
			result = (String)this.pathCache.get(path);
		} else {
			if(StringUtils.matchesPath(this.rowPath, path)) {
				if(this.rowPath.endsWith(WILDCARD)) {
					if(matchesWildcard(path, this.rowPath)) {
						this.pathCache.put(path, this.rowPath);
						result = this.rowPath;
					} else {
						result = "";
					}
				} else {
					this.pathCache.put(path, this.rowPath);
					result = this.rowPath;
				}
			} else {
				result = "";
			}
		}
		return result;
	}

	@Override
	public void feedAll(char[] chars) throws Exception {
		feedRange( chars, 0, chars.length);
	}

	@Override
	public void feedChars(char[] chars, int i, int j) throws Exception {
		feedRange( chars, i, j);
	}

	@Override
	public void onEndOfInput () {
	}

	@Override
	public void finishInput() throws Exception {
		finishParse();
	}
}
