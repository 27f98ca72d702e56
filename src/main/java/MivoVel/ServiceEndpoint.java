/*
 * Holds the fixed description of one endpoint: name, type, prefix, namespace, documentation,
 * location, an optional flag and a list of option strings. Copies are made through copyWith, which
 * swaps every scalar field but keeps the source's option list, and through copyWithMapping, which
 * keeps the scalars and takes its options from ListUtils.applyMapping. Option lookups go through
 * ListUtils.findOption. Equality looks only at name, type and prefix, ignoring case.
 */
package MivoVel;

import java.util.Hashtable;
import java.util.List;

public final class ServiceEndpoint
   implements EndpointInterface
{
   private final String name;
   private final String type;
   private final String prefix;
   private final String namespace;
   private final String documentation;
   private final String location;
   private final boolean optional;

   /**
    * Stored as passed; copyWith and clone hand this same list object to the new instance.
    */
   private final List<String> options;

   public ServiceEndpoint(String name, String type, String prefix, String namespace,
         String documentation, String location, boolean optional, List<String> options)
   {
      this.name = name;
      this.type = type;
      this.prefix = prefix;
      this.namespace = namespace;
      this.documentation = documentation;
      this.location = location;
      this.optional = optional;
      this.options = options;
   }

   /**
    * Everything but the options comes from the arguments; the source supplies only its option
    * list, which is shared rather than copied.
    */
   public static ServiceEndpoint copyWith(ServiceEndpoint source, String name, String type,
         String prefix, String namespace, String documentation, String location, boolean optional)
   {
      return new ServiceEndpoint(name, type, prefix, namespace, documentation, location,
         optional, source.options);
   }

   public static ServiceEndpoint copyWithMapping(ServiceEndpoint source, Hashtable options)
   {
      return new ServiceEndpoint(source.name, source.type, source.prefix, source.namespace,
         source.documentation, source.location, source.optional, ListUtils.applyMapping(source.options, options));
   }

   public String getName()
   {
      return name;
   }

   public String getType()
   {
      return type;
   }

   public String getPrefix()
   {
      return prefix;
   }

   public String getNamespace()
   {
      return namespace;
   }

   public String getDocumentation()
   {
      return documentation;
   }

   public String getLocation()
   {
      return location;
   }

   public boolean isOptional()
   {
      return optional;
   }

   /**
    * Hidden exactly when optional.
    */
   public boolean isHidden()
   {
      return isOptional();
   }

   public String getTableName()
   {
      return getName();
   }

   @Override
   public String findOption(String optionId)
   {
      return ListUtils.findOption(options, optionId);
   }

   /**
    * getAttribute and getSetting are aliases of findOption.
    */
   public String getAttribute(String optionId)
   {
      return findOption(optionId);
   }

   public String getSetting(String optionId)
   {
      return findOption(optionId);
   }

   @Override
   public String[] getOptions()
   {
      return ListUtils.toArray(options);
   }

   @Override
   public ServiceEndpoint clone()
   {
      // A shallow copy: the option list object is shared with this instance.
      return new ServiceEndpoint(name, type, prefix, namespace, documentation,
         location, optional, options);
   }

   @Override
   public boolean equals(Object o)
   {
      if (o instanceof ServiceEndpoint) {
         final ServiceEndpoint e = (ServiceEndpoint)o;
         // Documentation, location, the optional flag and the options play no part, so endpoints
         // differing only there are equal.
         return namesEqual(getName(), e.getName()) && namesEqual(getType(), e.getType()) &&
            namesEqual(getPrefix(), e.getPrefix());
      }
      return false;
   }

   private boolean namesEqual(String name1, String name2)
   {
      // Two nulls match and null never matches a non-null name; otherwise the comparison ignores
      // case, e.g. Orders equals ORDERS.
      if (name1 == null) return name2 == null;
      else return name1.equalsIgnoreCase(name2);
   }

   @Override
   public int hashCode()
   {
      // Case is folded as namesEqual folds it, so endpoints that are equal hash alike.
      return (getName() + getType() + getPrefix()).codePoints()
         .map(c -> Character.toLowerCase(Character.toUpperCase(c))).reduce(0, (h, c) -> 31 * h + c);
   }
}
