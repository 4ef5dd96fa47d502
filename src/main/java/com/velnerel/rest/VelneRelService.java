/*
 * Declares the REST API as a Retrofit interface in which each method is one HTTP call: {id} is
 * filled from the @Path argument, fixed options such as expand, ordering and page_size sit in the
 * URL, and @Query arguments are appended. Methods taking a Callback run asynchronously and hand it
 * the parsed body, or a RestList of models. postRefreshToken and postPushClient return their
 * result instead, so they block the calling thread and throw RetrofitError on failure.
 * Form-encoded methods send @Field values as the body; a null field or query value is left out,
 * while primitive arguments are always sent.
 */
package com.velnerel.rest;

import com.velnerel.model.Category;
import com.velnerel.model.Channel;
import com.velnerel.model.Comment;
import com.velnerel.model.Ignore;
import com.velnerel.model.Image;
import com.velnerel.model.Invitation;
import com.velnerel.model.MemberRequest;
import com.velnerel.model.Membership;
import com.velnerel.model.Post;
import com.velnerel.model.Rating;
import com.velnerel.model.Report;
import com.velnerel.model.RestList;
import com.velnerel.model.Tribution;
import com.velnerel.model.User;
import com.velnerel.model.UserAuth;
import com.velnerel.model.errors.RestorePasswordError;
import com.velnerel.model.gcm.PushClient;
import com.velnerel.model.gcm.PushSetting;
import com.velnerel.model.gcm.PushSubscription;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedOutput;

/**
 * The three OAuth calls put grant_type in the URL and client_id in the form body, and share a
 * static Tag header. Enum arguments such as backend, states, roles and reasons are written as
 * their toString() value, and booleans as true or false.
 */
public interface VelneRelService {

	/*
	 * Authorization calls
	 */

	/**
	 * Perform authorization with a social network token
	 *
	 * @param backend social network name
	 * @param token   social network authorization token
	 * @param cb      call back method that receives results
	 */
	@FormUrlEncoded
	@Headers("Tag: Authorization")
	@POST("/oauth/convert-token/?grant_type=convert_token")
	void postSocialToken(
			@Field("backend") UserAuth.Backend backend,
			@Field("token") CharSequence token,
			@Field("client_id") CharSequence clientId,
			Callback<UserAuth> cb);

	/**
	 * Perform authorization
	 *
	 * @param username username
	 * @param password password
	 * @param cb       call back method that receives results
	 */
	@FormUrlEncoded
	@Headers("Tag: Authorization")
	@POST("/oauth/token/?grant_type=password")
	void postSignIn(
			@Field("username") CharSequence username,
			@Field("password") CharSequence password,
			@Field("client_id") CharSequence clientId,
			Callback<UserAuth> cb);

	/**
	 * Get new authorization for given refresh_token if it's valid, executed
	 * synchronously
	 *
	 * @param refreshToken refresh_token that was returned on latest authorization
	 *                     step
	 * @return authorization data
	 */
	@FormUrlEncoded
	@Headers("Tag: Authorization")
	@POST("/oauth/token/?grant_type=refresh_token")
	UserAuth postRefreshToken(
			@Field("refresh_token") CharSequence refreshToken,
			@Field("client_id") CharSequence clientId);

	/**
	 * First step of a password reset, sending only the username; the success body is parsed as
	 * RestorePasswordError, the same type the confirm call below receives.
	 */
	@FormUrlEncoded
	@POST("/password-reset/request/")
	void postRestorePassword(
			@Field("username") CharSequence username,
			Callback<RestorePasswordError> cb);

	/**
	 * Second reset step, sending user_id and token together with the new password; unlike the
	 * first step it carries no username.
	 */
	@FormUrlEncoded
	@POST("/password-reset/confirm/")
	void postSetPassword(
			@Field("user_id") CharSequence userId,
			@Field("token") CharSequence token,
			@Field("password") CharSequence password,
			Callback<RestorePasswordError> cb);

	/**
	 * Confirms an email from a user_id and token pair; Callback<Void> means no response body is
	 * parsed, so the caller only learns success or failure.
	 */
	@FormUrlEncoded
	@POST("/email-verification/confirm/")
	void postVerifyEmail(@Field("user_id") CharSequence userId,
	                     @Field("token") CharSequence token,
	                     Callback<Void> cb);
	/*
	 * Service calls list
	 */

	@FormUrlEncoded
	@POST("/users/{id}/push-clients/")
	PushClient postPushClient(@Path("id") long userId,
	                          @Field("platform") CharSequence platform,
	                          @Field("push_provider_token") CharSequence pushToken,
	                          @Field("api_version") CharSequence apiVersion);

	/**
	 * Removes a push client by its own id, not by the user id that the registration call above is
	 * addressed with.
	 */
	@DELETE("/push-clients/{id}/")
	void deletePushClient(@Path("id") long itemId,
	                      Callback<Void> cb);

	/**
	 * No page parameter is sent, unlike the other list calls in this interface, so the callback
	 * gets whatever single RestList the server returns.
	 */
	@GET("/users/{id}/push-settings/")
	void listPushsettings(@Path("id") long userId,
	                      Callback<RestList<PushSetting>> cb);

	/**
	 * Sets one named setting on or off; is_enabled is a primitive boolean, so false is sent just
	 * as explicitly as true.
	 */
	@FormUrlEncoded
	@POST("/users/{id}/push-settings/")
	void postPushSettings(@Path("id") long userId,
	                      @Field("name") PushSetting.SettingName name,
	                      @Field("is_enabled") boolean enabled,
	                      Callback<PushSetting> cb);

	/**
	 * Subscribes one push client, addressed by its id rather than a user id, to a topic; removal
	 * goes through deletePushSubscription with the subscription's own id.
	 */
	@FormUrlEncoded
	@POST("/push-clients/{id}/push-subscriptions/")
	void postPushSubscription(@Path("id") long itemId,
	                          @Field("topic") CharSequence topic,
	                          Callback<PushSubscription> cb);

	/**
	 * Addressed by subscription id, so the client id used to create the subscription is not needed
	 * here.
	 */
	@DELETE("/push-subscriptions/{id}/")
	void deletePushSubscription(@Path("id") long itemId,
	                            Callback<Void> cb);

	/**
	 * Both the old and the new password travel as form fields in the body, not in the URL, and no
	 * response body is parsed.
	 */
	@FormUrlEncoded
	@POST("/users/{id}/change-password/")
	void postChangePassword(@Path("id") long itemId,
	                        @Field("old_password") CharSequence oldPassword,
	                        @Field("new_password") CharSequence newPassword,
	                        Callback<Void> cb);

	/**
	 * avatar_id and cover_id are primitive longs and are always sent, so a caller changing only
	 * the description must still pass the ids it wants kept; a null description is left out.
	 */
	@FormUrlEncoded
	@PATCH("/channels/{id}/?expand=current_user,statistics")
	void patchChannelInfo(
			@Path("id") long channelId,
			@Field("avatar_id") long avatarId,
			@Field("cover_id") long coverId,
			@Field("description") CharSequence description,
			Callback<Channel> cb);

	/**
	 * Takes the Authorization header value from the caller, for example a bearer token just
	 * returned by a sign-in call; the overload below adds no header of its own at this level.
	 */
	@GET("/self/")
	void getSelf(@Header("Authorization") CharSequence bearer,
	             Callback<User> cb);

	/**
	 * Get own user
	 *
	 * @param cb call back method that receives results
	 */
	@GET("/self/")
	void getSelf(Callback<User> cb);

	/**
	 * Get user
	 *
	 * @param userId user id
	 * @param cb     call back method that receives results
	 */
	@GET("/users/{id}/?expand=current_user")
	void getUser(@Path("id") long userId,
	             Callback<User> cb);

	/**
	 * List all users
	 *
	 * @param search   search query
	 * @param pageNext page number
	 * @param cb       callback method
	 */
	@GET("/users/?expand=current_user&ordering=username")
	void listUsers(@Query("search") CharSequence search,
	               @Query("page") int pageNext,
	               Callback<RestList<User>> cb);

	/**
	 * Ignoring is a PUT and un-ignoring a DELETE on the same path, both keyed by the target user's
	 * id and both without form fields.
	 */
	@PUT("/users/{id}/ignores/")
	void putIgnoreUser(@Path("id") long userId,
	                   Callback<Ignore> cb);

	/**
	 * Callback<Void>, so nothing is parsed; the matching PUT above returns an Ignore.
	 */
	@DELETE("/users/{id}/ignores/")
	void deleteIgnoreUser(@Path("id") long userId,
	                      Callback<Void> cb);

	/**
	 * Patch a user
	 *
	 * @param userId        user id
	 * @param displayName   new display name - may be null
	 * @param cb            callback method that receives results
	 */
	@FormUrlEncoded
	@PATCH("/users/{id}/")
	void patchUser(@Path("id") long userId,
	               @Field("full_name") CharSequence displayName,
	               @Field("description") CharSequence description,
	               Callback<User> cb);

	/**
	 * Patch a user's avatar
	 *
	 * @param userId        user id
	 * @param imageId       new Avatar image id
	 * @param cb            callback method that receives results
	 */
	@FormUrlEncoded
	@PATCH("/users/{id}/?expand=current_user")
	void patchUserAvatar(@Path("id") long userId,
	               @Field("avatar_id") long imageId,
	               Callback<User> cb);

	/**
	 * Create a new user
	 *
	 * @param username    username
	 * @param email       email
	 * @param password    password
	 * @param cb          callback method that receives results
	 */
	@FormUrlEncoded
	@POST("/users/?expand=user")
	void postSignUp(@Field("username") CharSequence username,
	                @Field("email") CharSequence email,
	                @Field("password") CharSequence password,
	                Callback<User> cb);

	/**
	 * List categories
	 *
	 * @param pageNext   page number
	 * @param cb         callback method that receives results
	 */
	@GET("/self/categories/?expand=channels")
	void listOwnCategories(@Query("page") int pageNext,
	                       Callback<RestList<Category>> cb);

	/**
	 * List feed-related entities
	 *
	 * @param channelId     id of channel
	 * @param pageNext      one-based page number to retrieve
	 * @param cb            callback method that receives results
	 */
	@GET("/channels/{id}/post-feed/?expand=channel,user,current_user,statistics")
	void listChannelFeed(@Path("id") long channelId,
	                     @Query("page") int pageNext,
	                     Callback<RestList<Post>> cb);

	/**
	 * Same expand list and page parameter as listChannelFeed, but read under /self/ instead of a
	 * channel id.
	 */
	@GET("/self/post-feed/?expand=channel,user,current_user,statistics")
	void listHomeFeed(@Query("page") int pageNext,
	                  Callback<RestList<Post>> cb);

	/**
	 * Unlike the feed calls, this sends a state parameter; a null state leaves that parameter out,
	 * while the page number is always sent.
	 */
	@GET("/channels/{id}/posts/?expand=channel,user,current_user,statistics")
	void listChannelPosts(@Path("id") long channelId,
	                      @Query("state") Post.State state,
	                      @Query("page") int pageNext,
	                      Callback<RestList<Post>> cb);

	/**
	 * Asks for 100 items per page ordered by approved_at; listTributionsOwn below orders by
	 * created_at instead and adds a user parameter.
	 */
	@GET("/posts/{id}/tributions/?expand=user,current_user,statistics,post&ordering=approved_at&page_size=100")
	void listTributions(@Path("id") long postId,
	                    @Query("page") int pageNext,
	                    Callback<RestList<Tribution>> cb);

	/**
	 * The user parameter is a primitive long and is always sent, so pass the id of the user whose
	 * tributions are wanted.
	 */
	@GET("/posts/{id}/tributions/?expand=user,current_user,statistics,post&ordering=created_at&page_size=100")
	void listTributionsOwn(@Path("id") long postId,
	                       @Query("user") long userId,
	                       @Query("page") int pageNext,
	                       Callback<RestList<Tribution>> cb);

	/**
	 * Same expand, ordering and page size as listTributions, read from the post's tribution-feed
	 * path.
	 */
	@GET("/posts/{id}/tribution-feed/?expand=user,current_user,statistics,post&ordering=approved_at&page_size=100")
	void listTributionsFeed(@Path("id") long postId,
	                        @Query("page") int pageNext,
	                        Callback<RestList<Tribution>> cb);

	/**
	 * Uses the same expand list as the post PATCH calls further down.
	 */
	@GET("/posts/{id}/?expand=user,channel,statistics,current_user")
	void getPost(@Path("id") long itemId,
	             Callback<Post> cb);

	/**
	 * User requests
	 */

	@GET("/channels/{id}/requests/?expand=user")
	void listChannelMemberRequests(@Path("id") long channelId,
	                               @Query("state") MemberRequest.State state,
	                               @Query("page") int pageNext,
	                               Callback<RestList<MemberRequest>> cb);

	/**
	 * The signed-in user's own membership requests under /self/, expanded with channel rather than
	 * user; a null state omits the state parameter.
	 */
	@GET("/self/requests/?expand=channel")
	void listMemberRequestsOwn(@Query("state") MemberRequest.State state,
	                           @Query("page") int pageNext,
	                           Callback<RestList<MemberRequest>> cb);

	/**
	 * Creates a membership request for a channel with a message; a null message is left out of the
	 * form.
	 */
	@FormUrlEncoded
	@POST("/channels/{id}/requests/")
	void postMemberRequest(@Path("id") long channelId,
	                       @Field("message") CharSequence message,
	                       Callback<MemberRequest> cb);

	/**
	 * Addressed by channel id, not by a request id, and sends no fields; compare
	 * patchMemberRequest, which targets one request by its own id.
	 */
	@DELETE("/channels/{id}/requests/")
	void deleteMemberRequest(@Path("id") long channelId,
	                         Callback<Void> cb);

	/**
	 * Sets one request, addressed by its own id, to the given MemberRequest.State and returns it
	 * with user and channel expanded.
	 */
	@FormUrlEncoded
	@PATCH("/requests/{id}/?expand=user,channel")
	void patchMemberRequest(@Path("id") long requestId,
	                        @Field("state") MemberRequest.State state,
	                        Callback<MemberRequest> cb);

	/**
	 * Channels and memberships
	 */
	@GET("/channels/?expand=current_user,statistics")
	void listChannels(@Query("search") CharSequence search,
	                  @Query("categories") CharSequence categories,
	                  @Query("is_listed") Channel.IsListed isListed,
	                  @Query("page") int pageNext,
	                  Callback<RestList<Channel>> cb);

	/**
	 * Looks channels up by link_name with no expand and no page number, yet still delivers a
	 * RestList.
	 */
	@GET("/channels/")
	void listChannelsByLinking(@Query("link_name") CharSequence linkName,
	                           Callback<RestList<Channel>> cb);

	/**
	 * Same expand list as patchChannelInfo, so fetched and edited channels are requested with
	 * current_user and statistics alike.
	 */
	@GET("/channels/{id}/?expand=current_user,statistics")
	void getChannel(@Path("id") long itemId,
	                Callback<Channel> cb);

	/**
	 * Both flags are primitive booleans and always sent; no expand is requested here, unlike
	 * getChannel.
	 */
	@FormUrlEncoded
	@POST("/channels/")
	void postChannel(@Field("name") CharSequence name,
	                 @Field("description") CharSequence description,
	                 @Field("is_listed") boolean isListed,
	                 @Field("is_restricted") boolean isRestricted,
	                 Callback<Channel> cb);

	/**
	 * A null username leaves the user__username__istartswith parameter out of the query; the page
	 * number is always sent.
	 */
	@GET("/channels/{id}/memberships/?expand=user")
	void listChannelMemberships(@Path("id") long channelId,
	                            @Query("user__username__istartswith") CharSequence username,
	                            @Query("page") int pageNext,
	                            Callback<RestList<Membership>> cb);
	/**
	 * Same endpoint as listChannelMemberships plus role__in; roleInValueList is a single string,
	 * so the caller builds the whole value list into it.
	 */
	@GET("/channels/{id}/memberships/?expand=user")
	void listChannelMembershipsByName(@Path("id") long channelId,
	                            @Query("user__username__istartswith") CharSequence username,
	                            @Query("role__in") CharSequence roleInValueList,
	                            @Query("page") int pageNext,
	                            Callback<RestList<Membership>> cb);

	/**
	 * Fetches one membership by its own id with both user and channel expanded.
	 */
	@GET("/memberships/{id}/?expand=user,channel")
	void getMembership(@Path("id") long itemId,
	                   Callback<Membership> cb);

	/**
	 * Invites one user, by id, with a role; the response expands to_user only.
	 */
	@FormUrlEncoded
	@POST("/channels/{id}/invitations/?expand=to_user")
	void postInvitation(@Path("id") long channelId,
	                    @Field("to_user_id") long userId,
	                    @Field("role") Membership.Name role,
	                    Callback<Invitation> cb);

	/**
	 * Sends user_id and role to the channel's memberships path; putMembershipOwn below is the same
	 * request without user_id.
	 */
	@FormUrlEncoded
	@PUT("/channels/{id}/memberships/?expand=user,channel")
	void putMembership(@Path("id") long channelId,
	                   @Field("user_id") long userId,
	                   @Field("role") Membership.Name role,
	                   Callback<Membership> cb);

	/**
	 * Sends only the role, with no user_id, to the same path and expand list as putMembership.
	 */
	@FormUrlEncoded
	@PUT("/channels/{id}/memberships/?expand=user,channel")
	void putMembershipOwn(@Path("id") long channelId,
	                      @Field("role") Membership.Name role,
	                      Callback<Membership> cb);

	/**
	 * Only is_subscribed is sent, always present as a primitive; the membership is reached through
	 * the channel id, with no membership id involved.
	 */
	@FormUrlEncoded
	@PATCH("/channels/{id}/memberships/")
	void patchMembership(@Path("id") long channelId,
	                     @Field("is_subscribed") boolean enabled,
	                     Callback<Membership> cb);

	/**
	 * Deletes through the channel path with no membership id, whereas deleteMembership below
	 * addresses one membership by its own id.
	 */
	@DELETE("/channels/{id}/memberships/")
	void deleteChannelMembership(@Path("id") long channelId,
	                             Callback<Void> cb);

	/**
	 * Takes a membership id, so it can target any membership the caller has its id for, not only
	 * one reached through a channel.
	 */
	@DELETE("/memberships/{id}/")
	void deleteMembership(@Path("id") long membershipId,
	                      Callback<Void> cb);

	/**
	 * A null search omits the search parameter; no expand is requested, so users come back without
	 * current_user data.
	 */
	@GET("/channels/{id}/invitable-users/")
	void listChannelInvitableUsers(@Path("id") long channelId,
	                               @Query("search") CharSequence search,
	                               @Query("page") int pageNext,
	                               Callback<RestList<User>> cb);

	/**
	 * Lists a channel's invitations in one Invitation.State, with both users expanded; a null
	 * state omits the parameter.
	 */
	@GET("/channels/{id}/invitations/?expand=from_user,to_user")
	void listChannelInvitations(@Path("id") long channelId,
	                            @Query("state") Invitation.State state,
	                            @Query("page") int pageNext,
	                            Callback<RestList<Invitation>> cb);

	/**
	 * Takes a RestCallback rather than any Callback, so only RestCallback subclasses can receive
	 * the updated invitation.
	 */
	@FormUrlEncoded
	@PATCH("/invitations/{id}/?expand=to_user,from_user,channel")
	void patchInvitation(@Path("id") long itemId,
	                     @Field("state") Invitation.State value,
	                     RestCallback<Invitation> cb);
	/**
	 * Same state and page parameters as listChannelInvitations, but under /self/ and with channel
	 * expanded as well.
	 */
	@GET("/self/invitations/?expand=from_user,to_user,channel")
	void listInvitationsOwn(@Query("state") Invitation.State state,
	                        @Query("page") int pageNext,
	                        Callback<RestList<Invitation>> cb);
	/**
	 * Memberships of any user, by id, filtered by permission; listMembershipsOwn below is the
	 * /self/ form with no user id.
	 */
	@GET("/users/{id}/memberships/?expand=user,channel")
	void listMemberships(@Path("id") long userId,
	                     @Query("permission") Membership.Permission permission,
	                     @Query("page") int pageNext,
	                     Callback<RestList<Membership>> cb);

	/**
	 * A null permission omits the permission parameter; the page number is always sent.
	 */
	@GET("/self/memberships/?expand=user,channel")
	void listMembershipsOwn(@Query("permission") Membership.Permission permission,
	                        @Query("page") int pageNext,
	                        Callback<RestList<Membership>> cb);

	/**
	 * Comment
	 */
	@GET("/posts/{id}/comments/?expand=user,current_user")
	void listPostComments(@Path("id") long postId,
	                      @Query("page") int pageNext,
	                      Callback<RestList<Comment>> cb);

	/**
	 * Creation expands user only, while getComment and the comment list also expand current_user.
	 */
	@FormUrlEncoded
	@POST("/posts/{id}/comments/?expand=user")
	void postComment(@Path("id") long postId,
	                 @Field("content") CharSequence content,
	                 Callback<Comment> cb);

	/**
	 * Fetches a single comment by id with the same expand list as listPostComments.
	 */
	@GET("/comments/{id}/?expand=user,current_user")
	void getComment(@Path("id") long itemId,
	                Callback<Comment> cb);

	/**
	 * Tribution Comment
	 */
	@GET("/tributions/{id}/comments/?expand=user,current_user")
	void listTributionComments(@Path("id") long itemId,
	                           @Query("page") int pageNext,
	                           Callback<RestList<Comment>> cb);

	/**
	 * Same content field as postComment, posted under a tribution id instead of a post id.
	 */
	@FormUrlEncoded
	@POST("/tributions/{id}/comments/?expand=user")
	void postTributionComment(@Path("id") long itemId,
	                          @Field("content") CharSequence content,
	                          Callback<Comment> cb);

	/**
	 * Rating
	 */
	@GET("/posts/{id}/ratings/?expand=user&ordering=created_at")
	void listPostLikes(@Path("id") long postId,
	                   @Query("page") int pageNext,
	                   Callback<RestList<Rating>> cb);

	/**
	 * Tribution likes use the same Rating model, expand and created_at ordering as listPostLikes.
	 */
	@GET("/tributions/{id}/ratings/?expand=user&ordering=created_at")
	void listTributionLikes(@Path("id") long itemId,
	                        @Query("page") int pageNext,
	                        Callback<RestList<Rating>> cb);

	/**
	 * Liking is a PUT and unliking a DELETE on the same ratings path; neither call takes any field
	 * argument.
	 */
	@PUT("/posts/{id}/ratings/")
	void putRating(@Path("id") long postId,
	               Callback<Rating> cb);

	/**
	 * Tribution counterpart of putRating, keyed by tribution id.
	 */
	@PUT("/tributions/{id}/ratings/")
	void putTributionRating(@Path("id") long itemId,
	                        Callback<Rating> cb);

	/**
	 * Callback<Void>, so nothing is parsed; the PUT on this path is the one that returns a Rating.
	 */
	@DELETE("/posts/{id}/ratings/")
	void deleteRating(@Path("id") long postId,
	                  Callback<Void> cb);

	/**
	 * Tribution counterpart of deleteRating; no response body is parsed.
	 */
	@DELETE("/tributions/{id}/ratings/")
	void deleteTributionRating(@Path("id") long itemId,
	                           Callback<Void> cb);

	/**
	 * Image
	 */
	@Multipart
	@POST("/images/")
	void postImage(@Part("file") TypedOutput file,
	               @Part("image_type") CharSequence imageType,
	               Callback<Image> cb);

	/**
	 * Changes only the caption of an uploaded image, addressed by image id; uploads themselves go
	 * through the multipart call above, with a file part and an image_type part.
	 */
	@FormUrlEncoded
	@PATCH("/images/{id}/")
	void patchImage(@Path("id") long imageId,
	                @Field("caption") CharSequence caption,
	                Callback<Image> cb);

	/**
	 * Tribution
	 */
	@GET("/tributions/{id}/?expand=user,current_user,statistics,post")
	void getTribution(@Path("id") long itemId,
	                  Callback<Tribution> cb);

	/**
	 * Sets a tribution's state and returns it with the same expand list as getTribution.
	 */
	@FormUrlEncoded
	@PATCH("/tributions/{id}/?expand=user,current_user,statistics,post")
	void patchTribution(@Path("id") long itemId,
	                    @Field("state") Tribution.State state,
	                    Callback<Tribution> cb);

	/**
	 * Deletes by tribution id; no response body is parsed.
	 */
	@DELETE("/tributions/{id}/")
	void deleteTribution(@Path("id") long itemId,
	                     Callback<Void> cb);

	/**
	 * image_id is a primitive long here and always sent, whereas the post calls below pass image
	 * ids as CharSequence, which can be null and then left out.
	 */
	@FormUrlEncoded
	@POST("/posts/{id}/tributions/")
	void postTribution(@Path("id") long postId,
	                   @Field("image_id") long imageId,
	                   @Field("caption") CharSequence caption,
	                   @Field("tribution_type") Tribution.Type type,
	                   Callback<Tribution> cb);

	/**
	 * Text Post
	 */
	@FormUrlEncoded
	@POST("/channels/{id}/posts/")
	void postTextPost(@Path("id") long channelId,
	                  @Field("title") CharSequence title,
	                  @Field("content") CharSequence content,
	                  @Field("post_type") Post.Type postType,
	                  @Field("scheduled_to") CharSequence scheduledTo,
	                  Callback<Post> cb);

	/**
	 * Edits a text post; no post_type is sent, so the type is not part of this update, and any
	 * null title, content, schedule or state is left out of the form.
	 */
	@FormUrlEncoded
	@PATCH("/posts/{id}/?expand=user,channel,statistics,current_user")
	void patchTextPost(@Path("id") long postId,
	                   @Field("title") CharSequence title,
	                   @Field("content") CharSequence content,
	                   @Field("scheduled_to") CharSequence scheduledTo,
	                   @Field("state") Post.State state,
	                   Callback<Post> cb);

	/**
	 * Image Post
	 */
	@FormUrlEncoded
	@POST("/channels/{id}/posts/")
	void postImagePost(
			@Path("id") long channelId,
			@Field("caption") CharSequence caption,
			@Field("image_ids") CharSequence imageIds,
			@Field("post_type") Post.Type postType,
			@Field("scheduled_to") CharSequence scheduledTo,
			Callback<Post> cb);

	/**
	 * image_ids is one string holding every image id, so the caller decides its format; the fields
	 * mirror postImagePost, without post_type and with state.
	 */
	@FormUrlEncoded
	@PATCH("/posts/{id}/?expand=user,channel,statistics,current_user")
	void patchImagePost(@Path("id") long postId,
	                    @Field("caption") CharSequence caption,
	                    @Field("image_ids") CharSequence imageIds,
	                    @Field("scheduled_to") CharSequence scheduledTo,
	                    @Field("state") Post.State state,
	                    Callback<Post> cb);

	/**
	 * Video Post
	 */
	@FormUrlEncoded
	@POST("/channels/{id}/posts/")
	void postVideoPost(@Path("id") long channelId,
	                   @Field("caption") CharSequence caption,
	                   @Field("external_url") CharSequence externalUrl,
	                   @Field("post_type") Post.Type postType,
	                   @Field("scheduled_to") CharSequence scheduledTo,
	                   Callback<Post> cb);

	/**
	 * Sends no external_url, so a video post's link is not among the fields this update carries.
	 */
	@FormUrlEncoded
	@PATCH("/posts/{id}/?expand=user,channel,statistics,current_user")
	void patchVideoPost(@Path("id") long postId,
	                    @Field("caption") CharSequence caption,
	                    @Field("scheduled_to") CharSequence scheduledTo,
	                    @Field("state") Post.State state,
	                    Callback<Post> cb);

	/**
	 * Article Post
	 */

	@FormUrlEncoded
	@POST("/channels/{id}/posts/")
	void postArticlePost(@Path("id") long channelId,
	                     @Field("title") CharSequence title,
	                     @Field("summary") CharSequence summary,
	                     @Field("content") CharSequence content,
	                     @Field("link") CharSequence linkUrl,
	                     @Field("image_id") CharSequence imageId,
	                     @Field("external_url") CharSequence externalUrl,
	                     @Field("caption") CharSequence caption,
	                     @Field("post_type") Post.Type postType,
	                     @Field("scheduled_to") CharSequence scheduledTo,
	                     Callback<Post> cb);

	/**
	 * Carries the same content fields as postArticlePost, with state added and post_type dropped;
	 * the creation call requests no expand.
	 */
	@FormUrlEncoded
	@PATCH("/posts/{id}/?expand=user,channel,statistics,current_user")
	void patchArticlePost(@Path("id") long postId,
	                      @Field("title") CharSequence title,
	                      @Field("summary") CharSequence summary,
	                      @Field("content") CharSequence content,
	                      @Field("link") CharSequence linkUrl,
	                      @Field("image_id") CharSequence imageId,
	                      @Field("external_url") CharSequence externalUrl,
	                      @Field("caption") CharSequence caption,
	                      @Field("state") Post.State state,
	                      @Field("scheduled_to") CharSequence scheduledTo,
	                      Callback<Post> cb);

	/**
	 * Tribe Post
	 */
	@FormUrlEncoded
	@POST("/channels/{id}/posts/")
	void postTribePost(@Path("id") long channelId,
	                   @Field("title") CharSequence title,
	                   @Field("image_id") CharSequence imageId,
	                   @Field("is_open") boolean isOpen,
	                   @Field("post_type") Post.Type postType,
	                   @Field("scheduled_to") CharSequence scheduledTo,
	                   Callback<Post> cb);

	/**
	 * Changes the title, image, schedule or state of a tribe post; is_open is only sent by the
	 * overload below.
	 */
	@FormUrlEncoded
	@PATCH("/posts/{id}/?expand=user,channel,statistics,current_user")
	void patchTribePost(@Path("id") long itemId,
	                    @Field("title") CharSequence title,
	                    @Field("image_id") CharSequence imageId,
	                    @Field("scheduled_to") CharSequence scheduledTo,
	                    @Field("state") Post.State state,
	                    Callback<Post> cb);

	/**
	 * Overload that sends only is_open, always present because it is a primitive boolean.
	 */
	@FormUrlEncoded
	@PATCH("/posts/{id}/?expand=user,channel,statistics,current_user")
	void patchTribePost(@Path("id") long itemId,
	                    @Field("is_open") boolean value,
	                    Callback<Post> cb);

	/**
	 * Report
	 */
	@FormUrlEncoded
	@POST("/users/{id}/reports/")
	void postUserReport(@Path("id") long itemId,
	                    @Field("reason") Report.Reason reason,
	                    @Field("message") String message,
	                    Callback<Report> cb);

	/**
	 * Same reason and message fields as postUserReport, addressed by comment id; a null message is
	 * left out.
	 */
	@FormUrlEncoded
	@POST("/comments/{id}/reports/")
	void postCommentReport(@Path("id") long commentId,
	                       @Field("reason") Report.Reason reason,
	                       @Field("message") String message,
	                       Callback<Report> cb);

	/**
	 * Third report target, by post id; the three report calls differ only in their path.
	 */
	@FormUrlEncoded
	@POST("/posts/{id}/reports/")
	void postPostReport(@Path("id") long postId,
	                    @Field("reason") Report.Reason reason,
	                    @Field("message") String message,
	                    Callback<Report> cb);

	/**
	 * Post
	 */
	@DELETE("/posts/{id}/")
	void deletePost(@Path("id") long postId,
	                Callback<Void> cb);

	/**
	 * Pins or unpins a post; the boolean is always sent, and the response uses the same expand
	 * list as the other post PATCH calls.
	 */
	@FormUrlEncoded
	@PATCH("/posts/{id}/?expand=user,channel,statistics,current_user")
	void patchPost(@Path("id") long postId,
	               @Field("is_pinned") boolean isPinned,
	               Callback<Post> cb);


}
