/*
 * Turns each GET or POST into an HTML page that immediately resubmits selected request parameters
 * to a configured servlet. init reads the target servlet path and a dimension mapping file path
 * from configuration. postRequest checks the command against a fixed list, then wraps the hidden
 * inputs from processParams between the form opening from createFrom and the auto-submit script
 * from endFrom. processParams copies allowed parameters and hands the comma-split "attribute"
 * value to getPOV, which writes each point of view as numbered P inputs. The three static lists
 * are filled once in the static initializer and only read afterwards.
 */
package oracle.bi.server.workspace;

import com.siebel.analytics.utils.AbstractConfig;
import com.siebel.analytics.utils.TextUtils;
import com.siebel.analytics.web.j2eeutils.AbstractConfigLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RelatedContent extends HttpServlet {
    /**
     * Lower-case names that processParams never copies as plain hidden inputs, even if they also
     * appear in acceptedParams; "attribute" is instead handled by getPOV.
     */
    private static ArrayList exclussionParam = null;
    /**
     * Exact, case-sensitive command values; any other command gets a 404.
     */
    private static ArrayList acceptedCommands = null;
    /**
     * Lower-case names, compared with each request parameter name after lower-casing it, so "Path"
     * and "PATH" both pass.
     */
    private static ArrayList acceptedParams = null;
    private String dimMappingFileName;
    private String sawServlet;
    static final String DIM_MAPPING_FILE_NAME_PARAM = "oracle.bi.presentation.relatedContent.dimensionMappingFilePath";
    static final String SAWSERVLET_PARAM = "oracle.bi.presentation.relatedContent.SAWServlet";

    public RelatedContent() {
    }

    public void init(ServletConfig config)
    throws ServletException {
        super.init(config);
        Logger logger = Logger.getLogger("saw.init.relatedContentServlet");
        try{
            // Any failure while loading the configuration or reading either parameter is rethrown
            // as ServletException, so the servlet does not start.
            AbstractConfig configOBIEE      = AbstractConfigLoader.createAbstractConfig(config,logger);
            this.dimMappingFileName         = configOBIEE.getConfigParam(DIM_MAPPING_FILE_NAME_PARAM);
            this.sawServlet                 = configOBIEE.getConfigParam(SAWSERVLET_PARAM);
        } catch(Exception sex){
            throw new ServletException(sex);
        }

    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        try{
            postRequest(request,response);
        } catch(Exception sex){
            throw new ServletException(sex);
        }
    }

    /**
     * GET and POST take the same path through postRequest.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        try{
            postRequest(request,response);
        } catch(Exception sex){
            throw new ServletException(sex);
        }
    }


    private void postRequest(HttpServletRequest request, HttpServletResponse response)
    throws IOException {
		StringBuffer html = new StringBuffer();
		// The list check below is made on the encoded value, not on the raw parameter.
		String command = TextUtils.htmlEncode(request.getParameter("command"));
		response.setContentType("text/html; charset=UTF-8");
		// For example, command=Dashboard gives the form action "<sawServlet>?Dashboard", so the
		// command becomes the query string of the target.
		if (acceptedCommands.contains(command)) {
			html.append(createFrom(sawServlet + "?" + command));
			html.append(processParams(request, response));
			html.append(endFrom());
			// The order matters: form opening, hidden inputs, then the closing tag and submit
			// script, so the script runs only after the form exists.
			response.getWriter().println(html);
		} else {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

   private String processParams(HttpServletRequest request, HttpServletResponse response)
  throws IOException {
    StringBuffer html = new StringBuffer();
    String param = null;
    String value = null;
    Enumeration paramNames = request.getParameterNames();
    while (paramNames.hasMoreElements()) {
          param = (String)paramNames.nextElement();
          // A name must be absent from the exclusion list and present in the accepted list; with
          // the current lists ten names pass, e.g. "module" is copied while "command" and
          // "attribute" are skipped.
          if (!exclussionParam.contains(param.toLowerCase()) && acceptedParams.contains(param.toLowerCase())) {
              value = request.getParameter(param);
              // getParameter returns only the first value of a multi-valued parameter.
              html.append("<input type=hidden name=" + TextUtils.htmlEncode(param) + " value='" + TextUtils.htmlEncode(value) + "'>");
          }
    }
    param = request.getParameter("attribute");
    // With no attribute parameter, null is passed and getPOV emits nothing; "a.id.1,b.id.2" yields
    // two elements.
    html.append(getPOV(param != null ? param.split(",") : null));
  return (html.toString());
}

    private String createFrom(String uri) {
        StringBuffer html = new StringBuffer();
        html.append("<HTML>");
        html.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head>");
        html.append("<body>");
        html.append("<form name=launchOBIEE action=" + uri + " method=post>");
        return(html.toString());
    }

    private String endFrom() {
        StringBuffer html = new StringBuffer();
        html.append("</form>");
        html.append("<script type='text/javascript'> document.launchOBIEE.submit(); </script>");
        html.append("</body>");
        html.append("</HTML>");
        return(html.toString());
    }
    /**
     * Builds a string representing the Points Of View passed to the request.
     * @param parameter array where each element is a POV in the form name.id.value, e.g.:
     * <ul>
     * <li>Product Category.id.Mono Monitor</li>
     * <li>Store Type.id.Gift Store</li>
     * </ul>
     * @return the POVs as hidden html inputs: P0 holds the number of array elements,
     * followed for each POV by an "eq" operator, the mapped name and the value.
     */
    private String getPOV(String[] parameter){
        StringBuffer html = new StringBuffer();
        if(parameter != null) {
            // The mapping file is loaded again on every call with a non-null array; nothing is
            // cached.
            POVMapping povMapping   = new POVMapping(dimMappingFileName);
            HashMap povCodeMapping  = povMapping.getMapping();

            // P0 counts all array elements, including any skipped below for lacking ".id.", so for
            // ["X.id.1","junk"] P0 is 2 but only P1 to P3 follow.
            html.append("<input type=hidden name=\"P0\" id=\"P0\" value=\"" + parameter.length + "\">");
            String delimiterWord    = ".id.";
            int parameterCount      = 1;
            for (int counter = 0; counter < parameter.length; counter++) {
                // Splitting uses the first ".id."; for "Store Type.id.Gift Store" the name is
                // "Store Type" and the value "Gift Store", and any later ".id." stays in the
                // value.
                int delimiterIndex = parameter[counter].indexOf(delimiterWord);
                if (delimiterIndex >= 0) {
                    String pOV      = parameter[counter].substring(0, delimiterIndex);
                    String value    = parameter[counter].substring(delimiterIndex + delimiterWord.length());
                    // Each kept element takes three consecutive numbers (operator, name, value),
                    // so the first uses P1 to P3 and the second starts at P4.
                    html.append("<input type=hidden name=\"P" + (parameterCount) + "\" id=\"P" + (parameterCount) + "\" value=\"eq\">");
                    parameterCount++;
                    // Names with no entry in the mapping are passed through unchanged.
                    pOV = povCodeMapping.get(pOV) != null ? (String) povCodeMapping.get(pOV) : pOV;
                    html.append("<input type=hidden name=\"P" + (parameterCount) + "\" id=\"P" + (parameterCount) + "\" value='" + TextUtils.htmlEncode(pOV) + "'>");
                    parameterCount++;
                    html.append("<input type=hidden name=\"P" + (parameterCount) + "\" id=\"P" + (parameterCount) + "\" value='" + TextUtils.htmlEncode(value) + "'>");
                    parameterCount++;
                }
            }
        }
        return html.toString();
    }

    static {
        // Runs once when the class loads, before any request reaches postRequest.
        exclussionParam = new ArrayList();
        exclussionParam.add("attribute");
        exclussionParam.add("command");
        acceptedCommands = new ArrayList();
        acceptedCommands.add("Go");
        acceptedCommands.add("Dashboard");
        acceptedCommands.add("Answers");
        acceptedParams = new ArrayList();
        acceptedParams.add("module");
        acceptedParams.add("syndicate");
        acceptedParams.add("path");
        acceptedParams.add("workspacemodule");
        acceptedParams.add("action");
        acceptedParams.add("attribute");
        acceptedParams.add("locale");
        acceptedParams.add("charset");
        acceptedParams.add("sso_token");
        acceptedParams.add("portalpath");
        acceptedParams.add("page");
    }


}
