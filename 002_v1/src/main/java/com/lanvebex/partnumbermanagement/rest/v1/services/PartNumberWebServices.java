/*
 * Exposes part-number operations over JSON: compute, set or clear, validate, unset and copy. Each
 * endpoint opens an authenticated database context with a transaction, parses the request body and
 * builds a parameter table with getParam. It then asks PartNumberServicesProvider for a service,
 * chosen either by the first reference's physicalid or by the request's "type" field, and
 * delegates the work to it. On success the transaction is committed if still active. On an
 * exception it is aborted and an error JSON is returned, and the context is shut down in finally
 * whatever the outcome.
 */
package com.lanvebex.partnumbermanagement.rest.v1.services;

import com.lanvebex.partnumbermanagement.content.exceptions.PartNumberFrameworkException;
import com.lanvebex.partnumbermanagement.content.util.PartNumberUtil;
import com.lanvebex.partnumbermanagement.serviceprovider.PartNumberServicesProvider;
import com.lanvebex.partnumbermanagement.services.IPartNumberServices;
import com.lanvebex.platform.restServices.RestService;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Iterator;

import matrix.db.ClientTask;
import matrix.db.ClientTaskList;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

@Path("/")
public final class PartNumberWebServices extends RestService 
{

	public static final XLogger _log = XLoggerFactory.getXLogger(IPartNumberServices.class);
	
	/**
	 * Takes the physicalid of every entry in "references"; the first id alone selects the service
	 * that computes numbers for the whole list, and the service's JSON is returned unchanged with
	 * status 200.
	 */
	@Path("/computePartNumbers")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public final Response computePartNumbers(@Context HttpServletRequest request,InputStream jsonStream)throws Exception 
	{
		matrix.db.Context adminContext = null;
		Response response =null;
		try 
		{
			adminContext = establishContext( request );
			JsonObject inputJsObj = Json.createReader(jsonStream).readObject();
			JsonArray refJsArr = inputJsObj.getJsonArray("references");
			Hashtable<String, Object>  paramTable=getParam(inputJsObj);
			
			String[] productStringArr = PartNumberUtil.getStringValuesForTheKey(refJsArr, "physicalid");
			
			JsonObject resultJsObj =PartNumberServicesProvider.getServiceForObject(adminContext,productStringArr[0],paramTable).computePartNumbers(adminContext,productStringArr,paramTable);
			
			// Commit only after the service returned normally, so a failure inside
			// computePartNumbers leaves the transaction to the abort in the catch blocks.
			if(adminContext.isTransactionActive()){	adminContext.commit(); }
			response = Response.status(200).entity(resultJsObj.toString()).build();
		} 
		catch (PartNumberFrameworkException  partNumberException)
		{
			if (adminContext != null && adminContext.isTransactionActive()) { adminContext.abort(); }
			response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(createWSErrorJson(partNumberException)).build();
		} 
		catch (Exception exception) 
		{
			if (adminContext != null && adminContext.isTransactionActive()) { adminContext.abort(); }
			response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(createWSErrorJson(exception)).build();

		} 
		finally
		{
			// Shutdown runs on every path, including when establishContext itself threw and the
			// context is still null, hence the null check.
			if(adminContext != null)
			{
				adminContext.shutdown();
			}
		}
		return response;
	}

	/**
	 * Splits references into set and clear groups, calls the service once per non-empty group and
	 * merges both "references" arrays into one response; the merged status decides between commit
	 * and abort before a 200 reply is sent.
	 */
	@Path("/setPartNumbers")
	@PUT
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public final Response setPartNumbers(@Context HttpServletRequest request, InputStream jsonStream) throws Exception
	{
		matrix.db.Context adminContext = null;
		Response response = null;
		
		// Placeholder that only changes when references are present; with no "references" key or
		// an empty array it stays "status", which is not "error", so the transaction is committed
		// and the body is an empty object {}.
		String status = "status";
		
		try 
		{
			adminContext = establishContext(request);
			JsonObject inputJsObj = Json.createReader(jsonStream).readObject();
			Hashtable<String, Object>  paramTable=getParam(inputJsObj);
			JsonObjectBuilder productStatusJson = Json.createObjectBuilder();
			JsonObject setEINJSONObject = Json.createObjectBuilder().build();
			JsonObject clearEINJSONObject = Json.createObjectBuilder().build();
			
			if (inputJsObj.containsKey("references")) 
			{
			JsonArray refJsArr = inputJsObj.getJsonArray("references");
			if(refJsArr!=null && refJsArr.size() >0)
			{
		
			// Yields two maps keyed by physicalid: SetEINObjects to part number, ClearEINObjects
			// to an empty string.
			JsonObject productIdsJsonObj=getProductIdsForSetAndClear(refJsArr);
			JsonObject setEINObjects =productIdsJsonObj.getJsonObject("SetEINObjects");
			JsonObject clearEINObjects=productIdsJsonObj.getJsonObject("ClearEINObjects");

			// pass UserMappedAllRevSamePN on to the part number service through paramTable
			if (inputJsObj.containsKey("UserMappedAllRevSamePN"))
				paramTable.put("UserMappedAllRevSamePN", inputJsObj.getJsonObject("UserMappedAllRevSamePN"));
			
			JsonArrayBuilder refJsArray =Json.createArrayBuilder();

			/*-- This is to be executed when add EIN is done */
			if(!setEINObjects.keySet().isEmpty())
			{
			// The first key of the set map picks the service for every object being set; the whole
			// id-to-number map is passed so each object gets its own number.
			setEINJSONObject = PartNumberServicesProvider.getServiceForObject(adminContext,PartNumberUtil.getKeys(setEINObjects).toArray(new String[0])[0],paramTable).setPartNumbers(adminContext,  setEINObjects,paramTable);
			
			// Accumulates the set call's returned references into the shared array so the clear
			// call below can append to it.
			refJsArray=PartNumberUtil.updateJsonArrayContents(setEINJSONObject.getJsonArray("references"),refJsArray);
			}

			if(!clearEINObjects.keySet().isEmpty())
			{
				/*-- This is to be executed when clear EIN is done */
				String[] strArrayForClear= PartNumberUtil.getKeys(clearEINObjects).toArray(new String[0]);

				// Clearing receives only the ids, since no part number is needed to unset.
				clearEINJSONObject = PartNumberServicesProvider.getServiceForObject(adminContext,strArrayForClear[0],paramTable).unsetPartNumbers(adminContext,strArrayForClear,paramTable);
			
				refJsArray=PartNumberUtil.updateJsonArrayContents(clearEINJSONObject.getJsonArray("references"),refJsArray);

			}
			/* status of the set call if present, otherwise status of the clear call */
			status = PartNumberUtil.isNotNullAndNotEmpty(PartNumberUtil.getJsonStringValueForKey(setEINJSONObject, "status"))
                    ? PartNumberUtil.getJsonStringValueForKey(setEINJSONObject, "status")
                    : PartNumberUtil.getJsonStringValueForKey(clearEINJSONObject, "status");
			productStatusJson.add("status", status);
			productStatusJson.add("references", refJsArray);
			}
			}

			// A service can report failure through a returned status of "error" without throwing;
			// this check turns that into a rollback while still replying 200 with the merged body.
			if("error".equalsIgnoreCase(status)) 
			{
				if (adminContext.isTransactionActive()) 
				{
					adminContext.abort();
				}
			} else {
				if (adminContext.isTransactionActive()) 
				{
					adminContext.commit();
				}
			}
			
			JsonObject jsonObject = productStatusJson.build();

			response = Response.status(200).entity(jsonObject.toString()).build();
		} 
		catch (PartNumberFrameworkException partnumberFrameworkException)
		{
			if (adminContext != null && adminContext.isTransactionActive())
			{
				adminContext.abort();
			}
			response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(createWSErrorJson(partnumberFrameworkException)).build();
		} 
		catch (Exception exception) 
		{
			// Refreshes the client task list so that messages queued on the context during the
			// failed call can be read below.
			if (adminContext != null) { adminContext.updateClientTasks(); }
			ClientTaskList list = adminContext != null ? adminContext.getClientTasks() : new ClientTaskList();
			String errMsgToPass = createWSErrorJson(exception);
			if (!list.isEmpty()) 
			{
				String jsonString;
				JsonReader jsonReader;
				JsonObject jsonObject;
				StringBuffer msgBuff = new StringBuffer();
				boolean isSingle = true;
				for (Iterator<ClientTask> iterator = list.iterator(); iterator.hasNext();) 
				{
					ClientTask clientTask = iterator.next();
					String taskData = clientTask.getTaskData();
					// Only task data carrying the marker holds a JSON payload; the substring
					// starts just past the marker, 6 being its length.
					if (taskData.contains("#FSMP#")) 
					{
						jsonString = taskData.substring(taskData.indexOf("#FSMP#") + 6);
						jsonReader = Json.createReader(new ByteArrayInputStream(jsonString.getBytes(StandardCharsets.UTF_8)));
						jsonObject = jsonReader.readObject();
						if ("UXMessage".equals(jsonObject.getString("type"))) 
						{
							JsonObject uxMessageData = jsonObject.getJsonObject("data");
							if (uxMessageData != null) 
							{
								// Joins the messages with "; ": two UXMessage tasks with messages
								// "A" and "B" give "A; B".
								if (!isSingle) 
								{
										msgBuff.append("; ");
								}
								isSingle=false;
								msgBuff.append(uxMessageData.getString("message"));
							}
						}
					}
				}
				adminContext.clearClientTasks();
				// When at least one message was found it replaces the exception's own message in
				// the error body; otherwise the exception text is kept.
				if (msgBuff.length() != 0) 
				{
					errMsgToPass = createWSErrorJson(new Exception(msgBuff.toString()));
				}
			}
			// Abort happens after the client tasks were read and cleared, keeping the collected
			// messages for the reply.
			if (adminContext != null && adminContext.isTransactionActive()) 
			{
				adminContext.abort();
			}
			response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(errMsgToPass).build();
		} 
		finally 
		{
			if (adminContext != null) 
			{
				adminContext.shutdown();
			}
		}		
		return response;
	}
	
	
	/**
	 * Opens a read-mode context, maps each reference's physicalid to its proposed partNumber and
	 * asks the service chosen by "type" to validate them.
	 */
	@Path("/validatePartNumbers")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public final Response validatePartNumbers(@Context HttpServletRequest request,InputStream jsonStream) throws Exception 
	{
		matrix.db.Context adminContext = null;
		Response response = null;
		try 
		{
			adminContext= establishContextForRead(request);
			JsonObject inputJsObj =Json.createReader(jsonStream).readObject();

			// Builds an object keyed by physicalid with the partNumber as value, the shape
			// validateNewPartNumberToSet receives.
			JsonObject productData=PartNumberUtil.getJsonObj(inputJsObj.getJsonArray("references"),"physicalid","partNumber");
			Hashtable<String, Object>  paramTable=getParam(inputJsObj);
			JsonObject jsonObject = PartNumberServicesProvider.getService(adminContext,getType(inputJsObj),paramTable).validateNewPartNumberToSet(adminContext,productData,paramTable);   
			if(adminContext.isTransactionActive()){	adminContext.commit(); }	
			response = Response.status(200).entity(jsonObject.toString()).build();
		}
		catch(PartNumberFrameworkException  partNumberException)
		{
			if (adminContext != null && adminContext.isTransactionActive()) { adminContext.abort(); }
			// Framework errors are reported with HTTP 200 and a body whose status is "error", so
			// callers must inspect the body rather than the HTTP code; other exceptions still give
			// 500.
			response = Response.status(200).entity(createWSErrorJson(partNumberException)).build();
		}
		catch(Exception exception) 
		{
			if (adminContext != null && adminContext.isTransactionActive()) { adminContext.abort(); }
			response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(createWSErrorJson(exception)).build();
			
		}

		finally 
		{
			if(adminContext != null) 
			{
				adminContext.shutdown();
			}
		}		

		return response;
	}
	


	/**
	 * Clears part numbers for every physicalid in "references"; on success the reply is just
	 * {"status":"success"}.
	 */
	@Path("/unsetPartNumbers")
	@PUT
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public final Response unsetPartNumbers(@Context HttpServletRequest request,InputStream jsonStream)throws Exception 
	{
		matrix.db.Context adminContext = null;
		Response response = null;
		try
		{
			adminContext= establishContext(request);
			JsonObject inputJsObj= Json.createReader(jsonStream).readObject();
			String[] productStringArr =PartNumberUtil.getStringValuesForTheKey(inputJsObj.getJsonArray("references"),"physicalid");
			// getParam is used here only for choosing the service; the unset call itself receives
			// null instead of the parameter table.
			PartNumberServicesProvider.getServiceForObject(adminContext,productStringArr[0],getParam(inputJsObj)).unsetPartNumbers(adminContext,productStringArr,null);
			JsonObjectBuilder jsObjRet = createWSSuccessJson();
			
			if(adminContext.isTransactionActive()){	adminContext.commit(); }
			response = Response.status(200).entity(jsObjRet.build().toString()).build();
		} 
		catch (PartNumberFrameworkException partNumberFrameworkException) 
		{
			if (adminContext != null && adminContext.isTransactionActive()) { adminContext.abort(); }
			response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(createWSErrorJson(partNumberFrameworkException)).build();
		} 
		catch (Exception exception)
		{
			if (adminContext != null && adminContext.isTransactionActive()) { adminContext.abort(); }
			response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(createWSErrorJson(exception)).build();
			
		} 
		finally 
		{
			if(adminContext != null) 
			{
				adminContext.shutdown();
			}
		}
		return response;

	}
	
	/**
	 * Hands the entire request body to the service picked by "type"; getParam is evaluated twice,
	 * once for the lookup and once for the call.
	 */
	@Path("/copyPartNumbers")
	@PUT
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public final Response copyPartNumbers(@Context HttpServletRequest request, InputStream jsonStream) throws Exception 
	{
		matrix.db.Context adminContext = null;
		Response response = null;
		try 
		{
			adminContext = establishContext(request);
			JsonObject inputJsonObj = Json.createReader(jsonStream).readObject();
			JsonObject resultJsObj = PartNumberServicesProvider.getService(adminContext,getType(inputJsonObj),getParam(inputJsonObj)).copyPartNumbers(adminContext,inputJsonObj,getParam(inputJsonObj));
			
			if(adminContext.isTransactionActive()){	adminContext.commit(); }

			response = Response.status(200).entity(resultJsObj.toString()).build();
		} 
		catch (PartNumberFrameworkException  partNumberException) 
		{
			if (adminContext != null && adminContext.isTransactionActive()) { adminContext.abort(); }
			response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(createWSErrorJson(partNumberException)).build();
		} 
		catch (Exception exception) 
		{
			if (adminContext != null && adminContext.isTransactionActive()) { adminContext.abort(); }
			response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(createWSErrorJson(exception)).build();
		} 
		finally 
		{
			if(adminContext != null) 
			{
				adminContext.shutdown();
			}
		}		
		return response;
	}
	
		
	/**
	 * Reuses an already active transaction on the authenticated context; otherwise starts one with
	 * start(true), as the writing endpoints use.
	 */
	private matrix.db.Context establishContext(HttpServletRequest request) throws WebApplicationException, MatrixException, Exception 
	{
		matrix.db.Context adminContext = getAuthenticatedContext(request,false);
		if (!adminContext.isTransactionActive()) 
		{
			adminContext.start(true);
		}
		return adminContext;
	}
	/**
	 * Same as establishContext except that a new transaction is started with start(false); only
	 * validatePartNumbers uses it.
	 */
	private matrix.db.Context establishContextForRead(HttpServletRequest request) throws WebApplicationException, MatrixException, Exception
	{
		matrix.db.Context adminContext = getAuthenticatedContext(request,false);
		if (!adminContext.isTransactionActive()) 
		{
			adminContext.start(false);
		}
		return adminContext;
	}
	
/**
 * Produces {"status":"error","message":...}, falling back to "Error occured" when the exception
 * message is null or empty.
 */
private String createWSErrorJson(Exception e) throws Exception 
	{
		String errorMessage = PartNumberUtil.isNullOrEmpty(e.getMessage()) ? "Error occured": e.getMessage();
		JsonObjectBuilder errorJson = Json.createObjectBuilder();
		errorJson.add("status", "error");
		errorJson.add("message", errorMessage);
		return errorJson.build().toString();
	}
	
	private JsonObjectBuilder createWSSuccessJson() throws Exception
	{
		JsonObjectBuilder successJson = Json.createObjectBuilder();
		successJson.add("status", "success");
		return successJson;
	}
	
	/**
	 * Collects request flags into a table for the service layer. Values from
	 * "winTransactionParameters" are read first; a non-empty top-level "isLongTransaction" then
	 * overwrites the nested one, e.g. nested "false" and top-level "true" give "true".
	 */
	private Hashtable<String, Object> getParam(JsonObject inputJsObj) 
	{
		Hashtable<String, Object> paramTable=new Hashtable<String, Object>(2);
		if(inputJsObj !=null)
		{	
			if(inputJsObj.containsKey("winTransactionParameters"))
			{
				JsonObject transactionParamsObj =inputJsObj.getJsonObject("winTransactionParameters");
				paramTable.put("isProductDirty",PartNumberUtil.getJsonStringValueForKey(transactionParamsObj,"isProductDirty"));
				paramTable.put("isLongTransaction",PartNumberUtil.getJsonStringValueForKey(transactionParamsObj,"isLongTransaction"));	
			}
			String isLongTransactionStr=PartNumberUtil.getJsonStringValueForKey(inputJsObj,"isLongTransaction");
			if(PartNumberUtil.isNotNullAndNotEmpty(isLongTransactionStr)) 
			{
				paramTable.put("isLongTransaction",isLongTransactionStr );
			}
			String userInputSupportedOnlyStr=PartNumberUtil.getJsonStringValueForKey(inputJsObj,"UserInputSupportOnly");
			
			// Stored whether or not the key was present, unlike isLongTransaction, which is stored
			// only when non-empty.
			paramTable.put("UserInputSupportOnly",userInputSupportedOnlyStr );
				
		}
		return paramTable;
	}
	
	/**
	 * Supplies the value that getService uses to select a service by type rather than by object
	 * id.
	 */
	private String getType(JsonObject inputJsonObj) {
		
		return PartNumberUtil.getJsonStringValueForKey(inputJsonObj,"type");
		
	}
	
	/**
	 * Splits the references into the ids whose part number is to be set and the ids whose part number is to be cleared.
	 */
	private JsonObject getProductIdsForSetAndClear(JsonArray refJSONArray) 
	{
		// With [{physicalid:A, OperationPerformed:"ClearEINValue"}, {physicalid:B,
		// partNumber:"X1"}] the result is {SetEINObjects:{B:"X1"}, ClearEINObjects:{A:""}}.
		JsonObjectBuilder resultJsonObjectBuilder = Json.createObjectBuilder();
		JsonObjectBuilder setEINObjectsBuilder = Json.createObjectBuilder();
		JsonObjectBuilder clearEINObjectsBuilder = Json.createObjectBuilder();
		String operationPerformedStr;

		for (int index = 0; index < refJSONArray.size(); index++) 
		{
			JsonObject referenceObject = refJSONArray.getJsonObject(index);
			String productId = PartNumberUtil.getJsonStringValueForKey(referenceObject, "physicalid");
			operationPerformedStr = PartNumberUtil.getJsonStringValueForKey(referenceObject,"OperationPerformed");

			// Matched without regard to case; any other value, including a missing
			// OperationPerformed, sends the reference to the set group.
			if ("ClearEINValue".equalsIgnoreCase(operationPerformedStr)) 
			{
				clearEINObjectsBuilder.add(productId, "");
			} 
			else 
			{
				String partNumberStr = PartNumberUtil.getJsonStringValueForKey(referenceObject, "partNumber");
				// A repeated physicalid replaces the earlier entry in the builder, so only the
				// last reference for an id takes effect.
				setEINObjectsBuilder.add(productId, partNumberStr);
			}
		}
		resultJsonObjectBuilder.add("SetEINObjects", setEINObjectsBuilder.build());
		resultJsonObjectBuilder.add("ClearEINObjects", clearEINObjectsBuilder.build());
		return resultJsonObjectBuilder.build();
	}
}
