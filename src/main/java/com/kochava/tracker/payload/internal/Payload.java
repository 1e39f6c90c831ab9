/*
 * Holds one payload: its type, a JSON envelope carrying the action key, and a data object placed
 * in the envelope under data. build starts an empty one for a type, and toJson and buildWithJson
 * round-trip it as a type key and a body. send writes attempt_count into data, then POSTs a copy
 * of the envelope as UTF-8 JSON to the type's URL. It returns the parsed reply on HTTP 200, or
 * null on any other status or exception.
 */
package com.kochava.tracker.payload.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.ObjectUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Contract;

/**
 * A payload: its type and JSON body {"action": type key, "data": {...}, ...}.
 */
@AnyThread
public final class Payload
	implements PayloadApi
{
	/**
	 * Used as both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT_MILLIS = 10_000;

	@NonNull
	private final PayloadType payloadType;

	@NonNull
	private final JsonObjectApi envelope;

	/**
	 * Kept apart from envelope; body() puts a copy of it under data when sending or saving, so
	 * edits to data show in the next send.
	 */
	@NonNull
	private final JsonObjectApi data;

	private Payload(@NonNull final PayloadType payloadType, @NonNull final JsonObjectApi envelope, @NonNull final JsonObjectApi data)
	{
		this.payloadType = payloadType;
		this.envelope = envelope;
		this.data = data;
		// data is set into the envelope here; body() sets it again from the field, so the field's
		// content is what gets sent.
		envelope.setJsonObject("data", data);
	}

	@NonNull
	@Contract("_ -> new")
	public static PayloadApi build(@NonNull final PayloadType payloadType)
	{
		final JsonObjectApi envelope = JsonObject.build();
		envelope.setString("action", payloadType.key);
		return new Payload(payloadType, envelope, JsonObject.build());
	}

	/**
	 * @param stored A value of {@link #toJson()}.
	 */
	@NonNull
	@Contract("_ -> new")
	public static PayloadApi buildWithJson(@NonNull final JsonObjectApi stored)
	{
		// When the key lookup gives null, the type falls back to Update.
		final PayloadType type = PayloadType.fromKeyNullable(stored.getString("type", null));
		// data is read out of the stored body, so the envelope already carries it when the
		// constructor sets it again.
		final JsonObjectApi body = stored.getJsonObject("body", true);
		return new Payload(ObjectUtil.getFirstNotNull(type, PayloadType.Update), body, body.getJsonObject("data", true));
	}

	@NonNull
	@Override
	public PayloadType getPayloadType()
	{
		return payloadType;
	}

	@NonNull
	@Override
	public JsonObjectApi getEnvelope()
	{
		return envelope;
	}

	@NonNull
	@Override
	public JsonObjectApi getData()
	{
		return data;
	}

	@NonNull
	private synchronized JsonObjectApi body()
	{
		// Both parts are copied, so the JSON that is sent or stored is detached from later edits.
		final JsonObjectApi body = envelope.copy();
		body.setJsonObject("data", data.copy());
		return body;
	}

	@NonNull
	@Override
	public JsonObjectApi toJson()
	{
		final JsonObjectApi json = JsonObject.build();
		// buildWithJson reads back this shape: type holds the key, body holds the envelope.
		json.setString("type", payloadType.key);
		json.setJsonObject("body", body());
		return json;
	}

	@WorkerThread
	@Nullable
	@Override
	public JsonObjectApi send(final int attemptCount)
	{
		// The count is written into data itself, so a later toJson also carries the last attempt
		// count.
		data.setInt("attempt_count", attemptCount);
		HttpURLConnection connection = null;
		try {
			// The URL comes from the payload type.
			connection = (HttpURLConnection) new URL(payloadType.getUrl()).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// try-with-resources closes the request stream before the response code is read.
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body().toString().getBytes(StandardCharsets.UTF_8));
			}
			// Any status other than 200, including other 2xx codes, counts as a failure and
			// returns null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				final byte[] buffer = new byte[4096];
				// Reads the whole reply in 4096-byte chunks until end of stream.
				for (int read; (read = in.read(buffer)) != -1; ) {
					bytes.write(buffer, 0, read);
				}
			}
			// A reply that is not a JSON object throws, and the catch below turns it into null.
			return JsonObject.buildWithJSONObject(new JSONObject(bytes.toString("UTF-8")));
		} catch (final Exception e) {
			// Each failure, whether a bad URL, I/O error, timeout or parse error, returns null;
			// the jobs treat null as a send to retry.
			return null;
		} finally {
			if (connection != null) {
				// Disconnect runs on every path, including the early null return for a non-200
				// status.
				connection.disconnect();
			}
		}
	}
}
