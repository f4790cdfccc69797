package QuavaRia;

/**
 * Fills request values from the clauses of the statement that the language service holds.
 */
public class CriteriaHelper {

  /**
   * Fills each named request value that is still empty: GSheetCriteria from the _where clause's
   * columns other than id, as name = "value" terms joined with and; any other name from the _query
   * clause.
   */
  public static void applyCriteria(WorkflowSettings engine, DataItem request, String[] names) {
    LanguageService languageService = (LanguageService) engine.getService("language.service");
    for (String name : names) {
      if (!Utils.isEmpty(request.get(name)))
        continue;
      String value;
      if (name.equalsIgnoreCase("GSheetCriteria")) {
        DataItem where = languageService.getClause("_where");
        StringBuilder criteria = new StringBuilder();
        for (String column : where.getNames()) {
          if (column.equalsIgnoreCase("id") || where.get(column) == null)
            continue;
          if (criteria.length() > 0)
            criteria.append(" and ");
          criteria.append(column.toLowerCase()).append(" = \"").append(where.get(column)).append('"');
        }
        value = criteria.toString();
      }
      else {
        value = languageService.getClause("_query").get(name);
      }
      if (!Utils.isEmpty(value))
        request.set(name, value);
    }
  }
}
