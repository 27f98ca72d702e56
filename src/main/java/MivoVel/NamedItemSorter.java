package MivoVel;

import java.util.ArrayList;
import java.util.List;

public class NamedItemSorter 
{
	/**
	 * section must already be sorted by name under the same case rule. With uniqueNames, a name
	 * that already exists is given a numeric suffix instead of being stored twice.
	 */
	public static void insertSorted(List<SortableNamedItem> section, SortableNamedItem item, boolean ignoreCase, boolean uniqueNames) 
	{
		if (section.size() == 0) 
		{
			section.add(item);
		} 
		else 
		{
			// Use a logarithmically divided index to find the insertion point.
			int pow = section.size() / 2;
			
			int currIndex = section.size() / 2;
			
			boolean found = false;
			int shiftRem = 0;
			
			String myName = item.getName();
			
			// The loop stops when pow reaches 0, so currIndex may sit next to the insertion point;
			// the comparison below picks the side.
			while (pow > 0) 
			{
				// If pow is odd, we will need to round up by 1 when we calculate pow for the next pass.
				shiftRem = pow % 2;
				
				// Advance the logarithmic divider.
				pow /= 2;
				
				int result = (ignoreCase) ? myName.compareToIgnoreCase(section.get(currIndex).getName()) : myName.compareTo(section.get(currIndex).getName());
				if (result < 0) 
				{
					// If the target item was lower in the list, than the one at the current index, shift the current index down.
					currIndex = (currIndex - pow - shiftRem);
				}
				else
				{
					result = (ignoreCase) ? myName.compareToIgnoreCase(section.get(currIndex).getName()) : myName.compareTo(section.get(currIndex).getName());
					if (result == 0) 
					{
						// The current item was found.
						found = true;
						break;
					} 
					else
					{
						// If the target item was higher in the list, than the one at the current index, shift the current index up.
						currIndex = (currIndex + pow + shiftRem);
					}
				}
			}
			
			if (found) 
			{				
				// Item was already defined in the list; rename it when unique names are requested.
				if (uniqueNames)
				{
					insertDuplicate(section, item, currIndex, ignoreCase);
				}
				else
				{
					section.add(currIndex, item);
				}
			} 
			else 
			{				
				// The item doesn't exist in the list yet.
				if (currIndex >= section.size())
				{
					// The current index, is larger than the size of our list.
					section.add(item);
				} 
				else 
				{
					// Check to see which (+/-) direction we need to look in, incase the current item wasn't found.
					int result = (ignoreCase) ? myName.compareToIgnoreCase(section.get(currIndex).getName()) : myName.compareTo(section.get(currIndex).getName());
					
					if (result == 0 && uniqueNames)
					{
						insertDuplicate(section, item, currIndex, ignoreCase);
					}
					else if (result < 0) 
					{
						section.add(currIndex, item);
					}
					else 
					{
						section.add(currIndex + 1, item);
					}
				}
			}
		}
	}
	
	/**
	 * Builds a new sorted list using the same search and duplicate handling as insertSorted. Items
	 * may be renamed when uniqueNames is set.
	 */
	public static List<SortableNamedItem> sortedUnique(List<SortableNamedItem> itemsToSort, boolean ignoreCase, boolean uniqueNames) 
	{
		List<SortableNamedItem> result = new ArrayList<SortableNamedItem>();
		
		for (int i = 0, length = itemsToSort.size(); i < length; i++) 
		{
			boolean found = false;			
			SortableNamedItem currentItem = itemsToSort.get(i);
			
			if (result.size() == 0) 
			{
				result.add(currentItem);
			}
			else
			{			
				// Use an exponentially divided seek to find the previous insertion point.
				int pow = result.size() / 2;
				
				int currIndex = result.size() / 2;
				
				int shiftRem = 0;
				
				String myName = currentItem.getName();
				
				while (pow > 0)
				{
					// If pow is odd, we will need to round up by 1 when we calculate pow for the next pass.
					shiftRem = pow % 2;
					
					// Advance the exponential divider
					pow /= 2;
					
					int result2 = (ignoreCase) ? myName.compareToIgnoreCase(result.get(currIndex).getName()) : myName.compareTo(result.get(currIndex).getName());
					
					if (result2 < 0)
					{
						// If the target item was lower in the list than the one at the current index, shift the current index down.
						currIndex = (currIndex - pow - shiftRem);
					}
					else
					{
						result2 = (ignoreCase) ? myName.compareToIgnoreCase(result.get(currIndex).getName()) : myName.compareTo(result.get(currIndex).getName());
						if (result2 == 0)
						{
							// The current item was found.
							found = true;
							break;
						}
						else
						{
							// If the target item was higher in the list, than the one at the current index, shift the current index up.
							currIndex = (currIndex + pow + shiftRem);
						}
					}
				}
				
				if (found) 
				{
					if (uniqueNames)
					{
						insertDuplicate(result, currentItem, currIndex, ignoreCase);
					}
					else
					{
						result.add(currIndex, currentItem);
					}
				}
				else 
				{
					// The item doesn't exist in the list yet.
					if (currIndex >= result.size()) 
					{
						// The current index is larger than the size of our list.
						result.add(currentItem);
					}
					else
					{
						// Check to see which (+/-) direction we need to look in, incase the current item wasn't found.
						int result2 = (ignoreCase) ? myName.compareToIgnoreCase(result.get(currIndex).getName()) : myName.compareTo(result.get(currIndex).getName());
						
						if (result2 == 0 && uniqueNames)
						{
							insertDuplicate(result, currentItem, currIndex, ignoreCase);
						}
						else if (result2 < 0)
						{
							result.add(currIndex, currentItem);
						}
						else
						{
							result.add(currIndex + 1, currentItem);
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * The suffix starts at 2, so a first duplicate of "Name" found at currentIndex becomes
	 * "Name2". Each step forward before a match adds one. The item itself is renamed.
	 */
	private static void insertDuplicate(List<SortableNamedItem> section, SortableNamedItem item, int currentIndex, boolean ignoreCase) 
	{
		int currentCount = 2;
		
		String myName = item.getName();
		
		boolean nameMatch = false;
		
		// Advance until an item with the same name is reached, counting the steps for the name suffix.
		while (currentIndex < section.size()) 
		{
			nameMatch = (ignoreCase) ? myName.equalsIgnoreCase(section.get(currentIndex).getName()) : myName.equals(section.get(currentIndex).getName());
			
			if (nameMatch) 
			{
				break;
			}
			
			currentIndex++;
			
			// Increase the appendage index by 1.
			currentCount++;
		}
		
		// Skip suffixes that are already taken.
		while (containsName(section, myName + currentCount, ignoreCase))
		{
			currentCount++;
		}
		
		item.setName(myName + currentCount);
		
		// Move to the first entry that sorts after the new name.
		String newName = item.getName();
		while (currentIndex < section.size() && ((ignoreCase) ? newName.compareToIgnoreCase(section.get(currentIndex).getName()) : newName.compareTo(section.get(currentIndex).getName())) > 0)
		{
			currentIndex++;
		}
		
		// Placed before the first entry that sorts after the new name, or at the end.
		section.add(currentIndex, item);
	}
	
	private static boolean containsName(List<SortableNamedItem> section, String name, boolean ignoreCase)
	{
		for (SortableNamedItem other : section)
		{
			if ((ignoreCase) ? name.equalsIgnoreCase(other.getName()) : name.equals(other.getName()))
			{
				return true;
			}
		}
		return false;
	}
}
